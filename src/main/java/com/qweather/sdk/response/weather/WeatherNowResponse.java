/*
 * Wraps a single WeatherNow reading, not a list, together with a Refer on top of BaseResponse;
 * both fields default to null until set.
 */
package com.qweather.sdk.response.weather;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

public class WeatherNowResponse extends BaseResponse {
    public WeatherNow now;
    public Refer refer;

    public WeatherNow getNow() {
        return this.now;
    }

    public Refer getRefer() {
        return this.refer;
    }

    public void setNow(WeatherNow weatherNow) {
        this.now = weatherNow;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
