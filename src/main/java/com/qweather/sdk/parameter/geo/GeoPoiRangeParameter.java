/*
 * Holds POI range-search parameters: location and POI type are required at construction, while
 * radius, number and lang are optional and chained through setters that return this. toMap always
 * writes location and type and adds each optional field only when it is non-null.
 */
package com.qweather.sdk.parameter.geo;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.basic.Poi;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * POI 范围搜索API查询参数
 */
public class GeoPoiRangeParameter implements ApiParameter {
    /** 需要查询的地区 */
    public final String location;
    /** 需要查询POI的类型 {@link Poi} */
    public final Poi type;
    /** 可选参数，搜索范围的半径 */
    public Integer radius;
    /** 返回结果的数量 */
    public Integer number;
    /** 用于返回结果的语言 */
    public Lang lang;

    /**
     * @param location 需要查询的地区
     * @param type 需要查询POI的类型
     */
    public GeoPoiRangeParameter(String location, Poi type) {
        this.location = location;
        this.type = type;
    }

    /** 设置语言 */
    public GeoPoiRangeParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    /** 返回结果的数量 */
    public GeoPoiRangeParameter number(Integer number) {
        this.number = number;
        return this;
    }

    /** 可选参数，搜索范围的半径 */
    public GeoPoiRangeParameter radius(Integer radius) {
        this.radius = radius;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("location", location);
        // A null type throws NullPointerException here; otherwise the Poi code is sent, so TSTA
        // becomes "TSTA".
        map.put("type", type.getCode());
        if (radius != null) {
            // radius is sent as a decimal string, so 5 becomes "5", and an unset radius leaves the
            // key out.
            map.put("radius", radius.toString());
        }
        if (number != null) {
            map.put("number", number.toString());
        }
        if (lang != null) {
            map.put("lang", lang.getCode());
        }
        return map;
    }
}
