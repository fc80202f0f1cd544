/*
 * Holds air quality query parameters: a location fixed at construction and an optional language
 * chained through lang(). toMap() flattens both into request key-value pairs.
 */
package com.qweather.sdk.parameter.air;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * 空气质量API查询参数
 */
public class AirParameter implements ApiParameter {
    /** 需要查询的地区 */
    public final String location;
    /** 用于返回结果的语言 */
    public Lang lang;

    /**
     * @param location 需要查询的地区
     */
    public AirParameter(String location) {
        this.location = location;
    }

    /** 设置语言 */
    public AirParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("location", location);
        // The lang key is added only when a language was set, so an unset lang sends nothing at
        // all.
        if (lang != null) {
            map.put("lang", lang.getCode());
        }
        return map;
    }
}
