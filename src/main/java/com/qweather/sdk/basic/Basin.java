/*
 * Enumerates tropical cyclone basins, and each constant carries its own name as its request code
 * string.
 */
package com.qweather.sdk.basic;

/**
 * 热带气旋查询区域
 */
public enum Basin {
    AL("AL"),
    EP("EP"),
    NP("NP"),
    SP("SP"),
    NI("NI"),
    SI("SI");

    public final String code;

    Basin(String code) {
        this.code = code;
    }

    /** @return 代码值 */
    public String getCode() {
        return code;
    }
}
