/*
 * Models a single current air reading: publish time, AQI with its level and category, the main
 * pollutant, and six pollutant readings. All eleven fields are public strings, so numeric readings
 * stay as text and a missing one is null rather than zero. Each getter returns its field and each
 * setter overwrites it with no checks.
 */
package com.qweather.sdk.response.air;

/**
 * 空气质量实时数据
 */
public class AirNow {
    /**
     * 观测时间
     */
    public String pubTime;
    /**
     * 实时AQI
     */
    public String aqi;
    /**
     * 实时AQI指数等级
     */
    public String level;
    /**
     * 实时AQI指数级别
     */
    public String category;
    /**
     * 空气质量的主要污染物
     */
    public String primary;
    /**
     * PM10
     */
    public String pm10;
    /**
     * PM2.5
     */
    public String pm2p5;
    /**
     * NO2
     */
    public String no2;
    /**
     * SO2
     */
    public String so2;
    /**
     * CO
     */
    public String co;
    /**
     * O3
     */
    public String o3;

    public String getAqi() {
        return aqi;
    }

    public String getCategory() {
        return category;
    }

    public String getCo() {
        return co;
    }

    public String getLevel() {
        return level;
    }

    public String getNo2() {
        return no2;
    }

    public String getO3() {
        return o3;
    }

    public String getPm10() {
        return pm10;
    }

    /**
     * Named pm2p5 because a dot cannot appear in a Java identifier; the accessors keep that same
     * name.
     */
    public String getPm2p5() {
        return pm2p5;
    }

    public String getPrimary() {
        return primary;
    }

    public String getPubTime() {
        return pubTime;
    }

    public String getSo2() {
        return so2;
    }

    /**
     * Stores the AQI text as passed; nothing here ties it to level or category, so callers keep
     * the three in step themselves.
     */
    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setNo2(String no2) {
        this.no2 = no2;
    }

    public void setO3(String o3) {
        this.o3 = o3;
    }

    public void setPm10(String pm10) {
        this.pm10 = pm10;
    }

    public void setPm2p5(String pm2p5) {
        this.pm2p5 = pm2p5;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public void setSo2(String so2) {
        this.so2 = so2;
    }
}
