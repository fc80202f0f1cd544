/*
 * Enumerates POI types and their request codes; SCENIC maps to lowercase "scenic" and the others
 * map to their own names.
 */
package com.qweather.sdk.basic;

/**
 * POI数据类型
 */
public enum Poi {
    /** 景点 */
    SCENIC("scenic"),
    CSTA("CSTA"),
    TSTA("TSTA");

    public final String code;

    Poi(String code) {
        this.code = code;
    }

    /** @return 代码值 */
    public String getCode() {
        return code;
    }
}
