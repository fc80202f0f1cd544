/*
 * Wraps metadata and a list of v1 daily forecasts; it is Serializable on its own rather than
 * through Response, so it has no code field.
 */
package com.qweather.sdk.response.air.v1;

import com.qweather.sdk.response.Metadata;

import java.io.Serializable;
import java.util.List;

/**
 * 每日空气质量预报响应数据
 */
public class AirV1DailyResponse implements Serializable {
    /**
     * 元数据
     */
    public Metadata metadata;
    /**
     * 每日预报数据
     */
    public List<AirDaily> days;

    public List<AirDaily> getDays() {
        return days;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setDays(List<AirDaily> days) {
        this.days = days;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }
}
