/*
 * Ties a pollutant to one air index by the index code, with that index's value and a display
 * string.
 */
package com.qweather.sdk.response.air.v1;

/**
 * 污染物相关的空气指数
 */
public class SubAirIndex {
    /**
     * 空气指数代码
     */
    public String code;
    /**
     * 空气指数值
     */
    public Double aqi;
    /**
     * 用于显示的空气指数值
     */
    public String aqiDisplay;

    /**
     * Boxed, unlike the primitive double in AirIndex, so an unset value is null rather than 0.0.
     */
    public Double getAqi() {
        return aqi;
    }

    public String getAqiDisplay() {
        return aqiDisplay;
    }

    public String getCode() {
        return code;
    }

    public void setAqi(Double aqi) {
        this.aqi = aqi;
    }

    public void setAqiDisplay(String aqiDisplay) {
        this.aqiDisplay = aqiDisplay;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
