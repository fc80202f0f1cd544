/*
 * Extends BaseResponse with a Refer and a list of StormForecast points. The accessors read and
 * assign the fields directly.
 */
package com.qweather.sdk.response.tropical;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class StormForecastResponse extends BaseResponse {

    public Refer refer;
    public List<StormForecast> forecast;

    public List<StormForecast> getForecast() {
        return forecast;
    }

    public Refer getRefer() {
        return refer;
    }

    /**
     * Stores the caller's list without copying it.
     */
    public void setForecast(List<StormForecast> forecast) {
        this.forecast = forecast;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

}
