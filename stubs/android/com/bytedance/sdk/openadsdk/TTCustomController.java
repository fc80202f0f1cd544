// Stand-in for the Pangle ad SDK's privacy controller (the SDK can't be had here): the app
// overrides these; the defaults allow the permissions and supply no device IDs.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

public class TTCustomController {
    public boolean isCanUseWifiState() { return true; }
    public String getMacAddress() { return ""; }
    public boolean isCanUseWriteExternal() { return true; }
    public String getDevOaid() { return ""; }
    public boolean isCanUseAndroidId() { return true; }
    public String getAndroidId() { return ""; }
    public MediationPrivacyConfig getMediationPrivacyConfig() { return new MediationPrivacyConfig(); }
    public boolean isCanUsePermissionRecordAudio() { return true; }
}
