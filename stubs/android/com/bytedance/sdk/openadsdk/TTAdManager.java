// Stand-in for the Pangle ad SDK's manager (the SDK can't be had here): hands out ad loaders and
// reports a stand-in version.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    TTAdManager() {}

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    public String getSdkVersion() {
        return "0.0-stand-in";
    }
}
