/*
 * Enumerates life index types, each mapped to a fixed integer code: ALL uses 0 and the others run
 * from 1 through 16.
 */
package com.qweather.sdk.basic;

/**
 * 生活指数类型
 */
public enum Indices {
    /** 所有指数 */
    ALL(0),
    SPT(1),
    CW(2),
    DRSG(3),
    FIS(4),
    /** 紫外线指数 */
    UV(5),
    TRA(6),
    AG(7),
    COMF(8),
    FLU(9),
    AP(10),
    AC(11),
    GL(12),
    MU(13),
    DC(14),
    PTFC(15),
    SPI(16);

    public final int code;

    Indices(int code) {
        this.code = code;
    }

    /** @return 代码值 */
    public int getCode() {
        return code;
    }
}
