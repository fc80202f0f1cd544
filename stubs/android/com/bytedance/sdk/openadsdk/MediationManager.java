// Stand-in for the Pangle ad SDK's mediation handle on a splash ad (the SDK can't be had here):
// reports fixed show info, and destroy() only cancels the ad's pending self-close.
package com.bytedance.sdk.openadsdk;

public final class MediationManager {
    private final ShowEcpm showEcpm;
    private final Runnable onDestroy;

    MediationManager(String slotId, Runnable onDestroy) {
        this.showEcpm = new ShowEcpm(slotId);
        this.onDestroy = onDestroy;
    }

    public ShowEcpm getShowEcpm() {
        return showEcpm;
    }

    public void destroy() {
        onDestroy.run();
    }
}
