/*
 * Mirrors the v1 daily response with a list of hourly entries in place of days; it holds metadata
 * and implements Serializable without a code field.
 */
package com.qweather.sdk.response.air.v1;

import com.qweather.sdk.response.Metadata;

import java.io.Serializable;
import java.util.List;

/**
 * 逐小时空气质量预报响应数据
 */
public class AirV1HourlyResponse implements Serializable {
    /**
     * 元数据
     */
    public Metadata metadata;
    /**
     * 逐小时预报数据
     */
    public List<AirHourly> hours;

    public List<AirHourly> getHours() {
        return hours;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setHours(List<AirHourly> hours) {
        this.hours = hours;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }
}
