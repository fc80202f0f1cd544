// Stand-in for the Pangle ad SDK's show info of a mediated ad (the SDK can't be had here): fixed
// values, ecpm "0" and network "stand-in", with the request's code ID as slot ID.
package com.bytedance.sdk.openadsdk;

public final class ShowEcpm {
    private final String slotId;

    ShowEcpm(String slotId) {
        this.slotId = slotId;
    }

    public String getEcpm() { return "0"; }
    public String getSdkName() { return "stand-in"; }
    public String getSlotId() { return slotId; }
}
