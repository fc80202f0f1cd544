// Stand-in for the Pangle ad SDK's mediation privacy settings (the SDK can't be had here): the app
// overrides these; the defaults do not limit personal ads and allow programmatic recommendation.
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationPrivacyConfig {
    public boolean isLimitPersonalAds() { return false; }
    public boolean isProgrammaticRecommend() { return true; }
}
