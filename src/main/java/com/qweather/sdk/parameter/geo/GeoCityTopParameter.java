/*
 * Holds top-cities query parameters, and all of them are optional: range, number and lang, each
 * set by a chainable setter that returns this. toMap adds a key only for each non-null field, so a
 * fresh instance yields an empty map.
 */
package com.qweather.sdk.parameter.geo;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.basic.Range;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * 热门城市API查询参数
 */
public class GeoCityTopParameter implements ApiParameter {
    /** 用于限定城市搜索范围 {@link Range} */
    public Range range;
    /** 返回城市的数量 */
    public Integer number;
    /** 用于返回结果的语言 */
    public Lang lang;

    /** 设置语言 */
    public GeoCityTopParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    /** 返回城市的数量 */
    public GeoCityTopParameter number(Integer number) {
        this.number = number;
        return this;
    }

    /** 用于限定城市搜索范围 */
    public GeoCityTopParameter range(Range range) {
        this.range = range;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if (range != null) {
            map.put("range", range.getCode());
        }
        if (number != null) {
            // number is boxed so that null can mean unset, and a set value is sent in decimal, so
            // 20 becomes "20".
            map.put("number", number.toString());
        }
        if (lang != null) {
            map.put("lang", lang.getCode());
        }
        return map;
    }
}
