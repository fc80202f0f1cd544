/*
 * Describes one forecast day with five public string fields; every value, the AQI and its level
 * included, is kept as text, so callers parse any numbers themselves.
 */
package com.qweather.sdk.response.air;

/**
 * 每日空气质量预报
 */
public class AirDaily {
    /**
     * 预测时间
     */
    public String fxDate;
    /**
     * 当天AQI
     */
    public String aqi;
    /**
     * 当天AQI指数等级
     */
    public String level;
    /**
     * 当天AQI指数级别
     */
    public String category;
    /**
     * 空气质量的主要污染物
     */
    public String primary;

    /**
     * The AQI comes back as a String, not a number, and is null if it was never set.
     */
    public String getAqi() {
        return aqi;
    }

    public String getCategory() {
        return category;
    }

    public String getFxDate() {
        return fxDate;
    }

    public String getLevel() {
        return level;
    }

    public String getPrimary() {
        return primary;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Stores the date text exactly as given; no format check is made.
     */
    public void setFxDate(String fxDate) {
        this.fxDate = fxDate;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }
}
