/*
 * Describes one air index result: its code and name, a numeric value with a text form for display,
 * level and category, and nested objects for color, main pollutant and health advice. The value is
 * a primitive double, so an unset index reads as 0.0, while each nested object reads as null until
 * set.
 */
package com.qweather.sdk.response.air.v1;

/**
 * 空气指数
 */
public class AirIndex {
    /**
     * 空气指数代码
     */
    public String code;
    /**
     * 空气指数名称
     */
    public String name;
    /**
     * 空气指数值
     */
    public double aqi;
    /**
     * 用于显示的空气指数值
     */
    public String aqiDisplay;
    /**
     * 空气指数等级
     */
    public String level;
    /**
     * 空气指数类别
     */
    public String category;
    /**
     * 空气指数的颜色信息
     */
    public AirColor color;
    /**
     * 空气质量主要污染物
     */
    public PrimaryPollutant primaryPollutant;
    /**
     * 空气指数影响和建议信息
     */
    public Health health;

    /**
     * Returns the raw double; getAqiDisplay gives the text meant to be shown, and the two are
     * stored separately with nothing keeping them in step.
     */
    public double getAqi() {
        return aqi;
    }

    public String getAqiDisplay() {
        return aqiDisplay;
    }

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public AirColor getColor() {
        return color;
    }

    public Health getHealth() {
        return health;
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when no primary pollutant was set.
     */
    public PrimaryPollutant getPrimaryPollutant() {
        return primaryPollutant;
    }

    public void setAqi(double aqi) {
        this.aqi = aqi;
    }

    public void setAqiDisplay(String aqiDisplay) {
        this.aqiDisplay = aqiDisplay;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setColor(AirColor color) {
        this.color = color;
    }

    public void setHealth(Health health) {
        this.health = health;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryPollutant(PrimaryPollutant primaryPollutant) {
        this.primaryPollutant = primaryPollutant;
    }
}
