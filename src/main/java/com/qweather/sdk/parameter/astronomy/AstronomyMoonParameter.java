/*
 * Adds an optional language to the parent's location and date parameters for moonrise and moonset
 * queries.
 */
package com.qweather.sdk.parameter.astronomy;

import com.qweather.sdk.basic.Lang;

import java.util.Map;

/**
 * 月升月落API查询参数
 */
public class AstronomyMoonParameter extends AstronomySunParameter {
    /** 用于返回结果的语言 */
    public Lang lang;

    /**
     * @param location 需要查询的地区
     * @param date 需要查询的日期
     */
    public AstronomyMoonParameter(String location, String date) {
        super(location, date);
    }

    /** 设置语言 */
    public AstronomyMoonParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // Builds on the parent's map and then adds lang only when it is set, so the parent's map
        // must be mutable.
        Map<String, String> map = super.toMap();
        if (lang != null) {
            map.put("lang", lang.getCode());
        }
        return map;
    }
}
