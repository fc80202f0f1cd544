// Stand-in for the Pangle ad SDK's error (the SDK can't be had here): a code and a message; the
// stand-in never fails, so nothing creates one.
package com.bytedance.sdk.openadsdk;

public final class CSJAdError {
    private final int code;
    private final String msg;

    CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() { return code; }
    public String getMsg() { return msg; }
}
