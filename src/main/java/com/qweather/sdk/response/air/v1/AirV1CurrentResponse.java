/*
 * Top-level result of the v1 current air query; unlike the older responses it implements
 * Serializable directly and has no code field, carrying instead metadata, an index list, a
 * pollutant list and a station list.
 */
package com.qweather.sdk.response.air.v1;

import com.qweather.sdk.response.Metadata;

import java.io.Serializable;
import java.util.List;

/**
 * V1实时空气质量响应数据
 */
public class AirV1CurrentResponse implements Serializable {
    /**
     * 元数据
     */
    public Metadata metadata;
    /**
     * 所有空气指数
     */
    public List<AirIndex> indexes;
    /**
     * 所有污染物指数
     */
    public List<Pollutant> pollutants;
    /**
     * 监测站列表
     */
    public List<Station> stations;

    public List<AirIndex> getIndexes() {
        return indexes;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public List<Pollutant> getPollutants() {
        return pollutants;
    }

    /**
     * Stations here hold only a name and id; their readings are not part of this type.
     */
    public List<Station> getStations() {
        return stations;
    }

    public void setIndexes(List<AirIndex> indexes) {
        this.indexes = indexes;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public void setPollutants(List<Pollutant> pollutants) {
        this.pollutants = pollutants;
    }

    public void setStations(List<Station> stations) {
        this.stations = stations;
    }
}
