package com.qweather.sdk.response.weather;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

/**
 * Response wrapping the daily forecast list in the order received; the list may be null and is
 * shared, not copied.
 */
public class WeatherDailyResponse extends BaseResponse {
    public List<WeatherDaily> daily;
    public Refer refer;

    public List<WeatherDaily> getDaily() {
        return this.daily;
    }

    public Refer getRefer() {
        return this.refer;
    }

    public void setDaily(List<WeatherDaily> daily) {
        this.daily = daily;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
