/*
 * Extends BaseResponse with the current air reading, a list of station readings and a reference
 * block; the three parts are set independently and none is derived from another.
 */
package com.qweather.sdk.response.air;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

/**
 * 空气质量实时数据响应数据
 */
public class AirNowResponse extends BaseResponse {
    /**
     * 实时数据
     */
    public AirNow now;
    /**
     * 监测站数据列表
     */
    public List<AirStation> station;
    /**
     * 数据来源参考
     */
    public Refer refer;

    public AirNow getNow() {
        return now;
    }

    public Refer getRefer() {
        return refer;
    }

    /**
     * Each station entry repeats the AirNow fields and adds a name and id.
     */
    public List<AirStation> getStation() {
        return station;
    }

    public void setNow(AirNow now) {
        this.now = now;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    public void setStation(List<AirStation> station) {
        this.station = station;
    }
}
