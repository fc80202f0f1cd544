/*
 * Holds city search parameters: a location required at construction, plus optional adm, range,
 * number and lang, each set through a chainable setter that returns this. toMap always puts
 * location and adds each optional key only when its field is non-null.
 */
package com.qweather.sdk.parameter.geo;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.basic.Range;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * 城市搜索API查询参数
 */
public class GeoCityLookupParameter implements ApiParameter {
    /** 需要查询的地区 */
    public final String location;
    /** 地区的上级行政区划 */
    public String adm;
    /** 用于限定搜索结果范围 {@link Range} */
    public Range range;
    /** 返回结果的数量 */
    public Integer number;
    /** 用于返回结果的语言 */
    public Lang lang;

    /**
     * @param location 需要查询的地区
     */
    public GeoCityLookupParameter(String location) {
        this.location = location;
    }

    /**
     * 地区的上级行政区划
     */
    public GeoCityLookupParameter adm(String adm) {
        this.adm = adm;
        return this;
    }

    /** 设置语言 */
    public GeoCityLookupParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    /**
     * 返回结果的数量
     */
    public GeoCityLookupParameter number(Integer number) {
        this.number = number;
        return this;
    }

    /** 用于限定搜索结果范围 */
    public GeoCityLookupParameter range(Range range) {
        this.range = range;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        // location goes in unconditionally, so a null location becomes a null map value rather
        // than a missing key.
        map.put("location", location);
        if (adm != null) {
            map.put("adm", adm);
        }
        if (range != null) {
            map.put("range", range.getCode());
        }
        if (number != null) {
            // number is sent as its decimal string, so 10 becomes "10".
            map.put("number", number.toString());
        }
        if (lang != null) {
            map.put("lang", lang.getCode());
        }
        return map;
    }
}
