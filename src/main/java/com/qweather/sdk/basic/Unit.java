/*
 * Maps measurement systems to one-letter request codes, with IMPERIAL as "i" and METRIC as "m".
 */
package com.qweather.sdk.basic;

/**
 * 计量单位
 */
public enum Unit {
    /** 英制单位 */
    IMPERIAL("i"),
    /** 公制单位 */
    METRIC("m");

    public final String code;

    Unit(String code) {
        this.code = code;
    }

    /** @return 代码值 */
    public String getCode() {
        return code;
    }
}
