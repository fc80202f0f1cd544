/*
 * Carries metadata and a list of station pollutant readings; these entries have a concentration
 * but, unlike Pollutant, no list of sub indexes.
 */
package com.qweather.sdk.response.air.v1;

import com.qweather.sdk.response.Metadata;

import java.io.Serializable;
import java.util.List;

/**
 * 空气质量监测站数据响应数据
 */
public class AirV1StationResponse implements Serializable {
    /**
     * 元数据
     */
    public Metadata metadata;
    /**
     * 污染物数据
     */
    public List<StationPollutant> pollutants;

    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * Returns null until the list is set.
     */
    public List<StationPollutant> getPollutants() {
        return pollutants;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public void setPollutants(List<StationPollutant> pollutants) {
        this.pollutants = pollutants;
    }
}
