/*
 * Adds an optional unit to the historical air parameters for historical weather queries, and toMap
 * extends the parent's map with it.
 */
package com.qweather.sdk.parameter.historical;

import com.qweather.sdk.basic.Unit;

import java.util.Map;

/**
 * 历史天气数据API查询参数
 */
public class HistoricalWeatherParameter extends HistoricalAirParameter {
    /** 计量单位 {@link Unit} */
    public Unit unit;

    /**
     * @param location 需要查询的地区
     * @param date 需要查询的日期
     */
    public HistoricalWeatherParameter(String location, String date) {
        super(location, date);
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = super.toMap();
        if (unit != null) {
            map.put("unit", unit.getCode());
        }
        return map;
    }

    /** 设置单位 */
    public HistoricalWeatherParameter unit(Unit unit) {
        // lang() is inherited and returns HistoricalAirParameter, so unit() must come first in a
        // call chain.
        this.unit = unit;
        return this;
    }
}
