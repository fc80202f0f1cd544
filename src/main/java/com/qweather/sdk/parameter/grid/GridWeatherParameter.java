/*
 * Holds grid weather query parameters: the constructor joins latitude and longitude into one
 * location string, and the optional lang and unit are set by chainable setters before toMap
 * flattens them.
 */
package com.qweather.sdk.parameter.grid;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.basic.Unit;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * 格点天气API查询参数
 */
public class GridWeatherParameter implements ApiParameter {
    /** 以英文逗号分隔的两个坐标值 */
    public final String location;
    /** 用于返回结果的语言 */
    public Lang lang;
    /** 计量单位 {@link Unit} */
    public Unit unit;

    /**
     * @param latitude 纬度
     * @param longitude 经度
     */
    public GridWeatherParameter(double latitude, double longitude) {
        // Latitude comes first, and the doubles use Java's default string form, so 39.9 and 116.4
        // give "39.9,116.4", while 40 gives "40.0".
        this.location = latitude + "," + longitude;
    }

    /** 设置语言 */
    public GridWeatherParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("location", location);
        if (lang != null) {
            map.put("lang", lang.getCode());
        }
        if (unit != null) {
            map.put("unit", unit.getCode());
        }
        return map;
    }

    /** 设置单位 */
    public GridWeatherParameter unit(Unit unit) {
        this.unit = unit;
        return this;
    }
}
