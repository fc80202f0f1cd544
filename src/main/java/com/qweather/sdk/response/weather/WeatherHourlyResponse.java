/*
 * Pairs a list of WeatherHourly entries with a Refer on top of BaseResponse. The setter keeps the
 * given list itself, so later changes to it are visible through getHourly.
 */
package com.qweather.sdk.response.weather;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class WeatherHourlyResponse extends BaseResponse {
    public List<WeatherHourly> hourly;
    public Refer refer;

    public List<WeatherHourly> getHourly() {
        return this.hourly;
    }

    public Refer getRefer() {
        return this.refer;
    }

    public void setHourly(List<WeatherHourly> hourly) {
        this.hourly = hourly;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
