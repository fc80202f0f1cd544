/*
 * Holds historical air quality query parameters: location and date are required and fixed at
 * construction, and lang is optional through a chainable setter. toMap writes location and date
 * unconditionally and adds lang only when it is set; the class also serves as the base for the
 * historical weather parameters.
 */
package com.qweather.sdk.parameter.historical;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * 历史空气质量数据API查询参数
 */
public class HistoricalAirParameter implements ApiParameter {
    /** 需要查询的地区 */
    public final String location;
    /** 需要查询的日期 */
    public final String date;
    /** 用于返回结果的语言 */
    public Lang lang;

    /**
     * @param location 需要查询的地区
     * @param date 需要查询的日期
     */
    public HistoricalAirParameter(String location, String date) {
        this.location = location;
        this.date = date;
    }

    /** 设置语言 */
    public HistoricalAirParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("location", location);
        // date is passed through exactly as given, because no format check happens here.
        map.put("date", date);
        if (lang != null) {
            map.put("lang", lang.getCode());
        }
        return map;
    }
}
