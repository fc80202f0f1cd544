/*
 * Same shape as the v1 daily entry but with a single forecast time in place of a start and end,
 * holding that hour's index and pollutant lists.
 */
package com.qweather.sdk.response.air.v1;

import java.util.List;

/**
 * 逐小时空气质量预报
 */
public class AirHourly {
    /**
     * 预报时间
     */
    public String forecastTime;
    /**
     * 所有空气指数
     */
    public List<AirIndex> indexes;
    /**
     * 所有污染物指数
     */
    public List<Pollutant> pollutants;

    public String getForecastTime() {
        return forecastTime;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<AirIndex> getIndexes() {
        return indexes;
    }

    public List<Pollutant> getPollutants() {
        return pollutants;
    }

    public void setForecastTime(String forecastTime) {
        this.forecastTime = forecastTime;
    }

    public void setIndexes(List<AirIndex> indexes) {
        this.indexes = indexes;
    }

    public void setPollutants(List<Pollutant> pollutants) {
        this.pollutants = pollutants;
    }
}
