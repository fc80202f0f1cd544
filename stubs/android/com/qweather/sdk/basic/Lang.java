// Stand-in for the QWeather SDK's language codes (the SDK can't be had here).
package com.qweather.sdk.basic;

public enum Lang {
    ZH_HANS("zh"),
    EN("en");

    public final String code;

    Lang(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
