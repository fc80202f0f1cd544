// Stand-in for the Pangle ad SDK's configuration (the SDK can't be had here): the builder accepts
// the app's settings; only the custom controller is kept, and nothing consults it.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    private final TTCustomController customController;

    private TTAdConfig(TTCustomController customController) {
        this.customController = customController;
    }

    public static final class Builder {
        private TTCustomController customController;

        public Builder appId(String appId) { return this; }
        public Builder appName(String appName) { return this; }
        public Builder useMediation(boolean useMediation) { return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder themeStatus(int themeStatus) { return this; }
        public Builder supportMultiProcess(boolean supportMultiProcess) { return this; }

        public Builder customController(TTCustomController controller) {
            this.customController = controller;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(customController);
        }
    }
}
