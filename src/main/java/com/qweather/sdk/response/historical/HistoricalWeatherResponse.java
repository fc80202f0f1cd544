/*
 * Extends HistoricalResponse with a Refer, one HistoricalWeatherDaily summary and a list of
 * HistoricalWeatherHourly records, exposing each through public fields and plain accessors.
 */
package com.qweather.sdk.response.historical;

import com.qweather.sdk.response.Refer;

import java.util.List;

public class HistoricalWeatherResponse extends HistoricalResponse {

    public Refer refer;
    /**
     * weatherDaily is a single object, not a list, so it holds one day's summary while
     * weatherHourly holds the per-hour entries. Either one stays null if it is never set.
     */
    public HistoricalWeatherDaily weatherDaily;
    public List<HistoricalWeatherHourly> weatherHourly;

    public Refer getRefer() {
        return refer;
    }

    public HistoricalWeatherDaily getWeatherDaily() {
        return weatherDaily;
    }

    public List<HistoricalWeatherHourly> getWeatherHourly() {
        return weatherHourly;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    public void setWeatherDaily(HistoricalWeatherDaily weatherDaily) {
        this.weatherDaily = weatherDaily;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setWeatherHourly(List<HistoricalWeatherHourly> weatherHourly) {
        this.weatherHourly = weatherHourly;
    }

}
