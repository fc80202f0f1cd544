/*
 * Describes one forecast day as a time window with start and end strings, together with the lists
 * of air indexes and pollutant readings for that window. Unlike the older AirDaily in the air
 * package, values sit in nested objects rather than flat strings.
 */
package com.qweather.sdk.response.air.v1;

import java.util.List;

/**
 * 每日空气质量预报
 */
public class AirDaily {
    /**
     * 预报开始时间
     */
    public String forecastStartTime;
    /**
     * 预报结束时间
     */
    public String forecastEndTime;
    /**
     * 所有空气指数
     */
    public List<AirIndex> indexes;
    /**
     * 所有污染物指数
     */
    public List<Pollutant> pollutants;

    /**
     * Both bounds are plain text; nothing checks that the end comes after the start.
     */
    public String getForecastEndTime() {
        return forecastEndTime;
    }

    public String getForecastStartTime() {
        return forecastStartTime;
    }

    public List<AirIndex> getIndexes() {
        return indexes;
    }

    public List<Pollutant> getPollutants() {
        return pollutants;
    }

    public void setForecastEndTime(String forecastEndTime) {
        this.forecastEndTime = forecastEndTime;
    }

    public void setForecastStartTime(String forecastStartTime) {
        this.forecastStartTime = forecastStartTime;
    }

    public void setIndexes(List<AirIndex> indexes) {
        this.indexes = indexes;
    }

    public void setPollutants(List<Pollutant> pollutants) {
        this.pollutants = pollutants;
    }
}
