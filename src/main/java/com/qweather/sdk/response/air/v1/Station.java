/*
 * Identifies a monitoring station by name and id only, both strings with plain accessors;
 * AirV1CurrentResponse holds a list of these.
 */
package com.qweather.sdk.response.air.v1;

/**
 * 监测站信息
 */
public class Station {
    /**
     * 监测站名称
     */
    public String name;
    /**
     * 监测站ID
     */
    public String id;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
