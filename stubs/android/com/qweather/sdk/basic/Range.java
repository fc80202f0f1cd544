// Stand-in for the QWeather SDK's search ranges (the SDK can't be had here).
package com.qweather.sdk.basic;

public enum Range {
    WORLD("world"),
    CN("cn");

    public final String code;

    Range(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
