/*
 * Extends BaseResponse, so it also carries the code, link and update time, and adds a list of
 * daily forecasts plus a reference block.
 */
package com.qweather.sdk.response.air;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

/**
 * 每日空气质量预报响应数据
 */
public class AirDailyResponse extends BaseResponse {
    /**
     * 每日预报数据
     */
    public List<AirDaily> daily;
    /**
     * 数据来源参考
     */
    public Refer refer;

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<AirDaily> getDaily() {
        return daily;
    }

    public Refer getRefer() {
        return refer;
    }

    public void setDaily(List<AirDaily> daily) {
        this.daily = daily;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
