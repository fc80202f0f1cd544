/*
 * Holds V1 current air quality query parameters: latitude and longitude are fixed at construction,
 * and an optional language is set through the chainable setLang.
 */
package com.qweather.sdk.parameter.air;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * V1接口-实况空气质量查询参数
 */
public class AirV1Parameter implements ApiParameter {
    /** 纬度 */
    public final double latitude;
    /** 经度 */
    public final double longitude;
    /** 用于返回结果的语言 */
    public Lang lang;

    /**
     * @param latitude 纬度
     * @param longitude 经度
     */
    public AirV1Parameter(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 设置语言 */
    public AirV1Parameter setLang(Lang lang) {
        this.lang = lang;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // The map carries only lang, because latitude and longitude are never put into it and are
        // read through the getters instead, so an unset lang yields an empty map.
        Map<String, String> map = new HashMap<>();
        if (lang != null) {
            map.put("lang", lang.getCode());
        }
        return map;
    }
}
