/*
 * Holds V1 air quality station query parameters: a LocationID fixed at construction and an
 * optional language set through the chainable setLang.
 */
package com.qweather.sdk.parameter.air;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * V1接口-空气质量监测站查询参数
 */
public class AirV1StationParameter implements ApiParameter {
    /** 地区的LocationID */
    public final String locationId;
    /** 用于返回结果的语言 */
    public Lang lang;

    /**
     * @param locationId 地区的LocationID
     */
    public AirV1StationParameter(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationId() {
        return locationId;
    }

    /** 设置语言 */
    public AirV1StationParameter setLang(Lang lang) {
        this.lang = lang;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // Only lang goes into the map, since locationId is left out and read through
        // getLocationId, so an unset lang yields an empty map.
        Map<String, String> map = new HashMap<>();
        if (lang != null) {
            map.put("lang", lang.getCode());
        }
        return map;
    }
}
