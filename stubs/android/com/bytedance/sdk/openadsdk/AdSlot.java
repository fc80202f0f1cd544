// Stand-in for the Pangle ad SDK's ad request description (the SDK can't be had here): keeps the
// code ID, which the stand-in splash ad reports back as its slot ID.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    final String codeId;

    private AdSlot(String codeId) {
        this.codeId = codeId;
    }

    public static final class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) { return this; }

        public AdSlot build() {
            return new AdSlot(codeId);
        }
    }
}
