/*
 * Holds POI search parameters: location and POI type are required and fixed at construction, while
 * city, number and lang are optional and set through chainable setters. toMap always writes
 * location and type, then adds each optional key only when it is set.
 */
package com.qweather.sdk.parameter.geo;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.basic.Poi;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * POI搜索API查询参数
 */
public class GeoPoiLookupParameter implements ApiParameter {
    /** 需要查询的地区 */
    public final String location;
    /** 需要查询POI的类型 {@link Poi} */
    public final Poi type;
    /** 可选参数，POI所在城市 */
    public String city;
    /** 返回结果的数量 */
    public Integer number;
    /** 用于返回结果的语言 */
    public Lang lang;

    /**
     * @param location 需要查询的地区
     * @param type 需要查询POI的类型
     */
    public GeoPoiLookupParameter(String location, Poi type) {
        this.location = location;
        this.type = type;
    }

    /** 可选参数，POI所在城市 */
    public GeoPoiLookupParameter city(String city) {
        this.city = city;
        return this;
    }

    /** 设置语言 */
    public GeoPoiLookupParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    /** 返回结果的数量 */
    public GeoPoiLookupParameter number(Integer number) {
        this.number = number;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("location", location);
        // type is dereferenced here, so a null type passed to the constructor makes toMap throw
        // NullPointerException; otherwise the Poi code is sent, so SCENIC becomes "scenic".
        map.put("type", type.getCode());
        if (city != null) {
            map.put("city", city);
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
