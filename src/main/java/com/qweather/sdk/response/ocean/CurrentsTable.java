/*
 * Holds one currents table row with dir360, fxTime and speedMax as public Strings behind plain
 * accessors.
 */
package com.qweather.sdk.response.ocean;

public class CurrentsTable {
    public String dir360;
    public String fxTime;
    /**
     * Unlike CurrentsHourly, this row carries speedMax instead of speed, so the two types are not
     * interchangeable.
     */
    public String speedMax;

    public String getDir360() {
        return dir360;
    }

    public String getFxTime() {
        return fxTime;
    }

    public String getSpeedMax() {
        return speedMax;
    }

    public void setDir360(String dir360) {
        this.dir360 = dir360;
    }

    public void setFxTime(String fxTime) {
        this.fxTime = fxTime;
    }

    public void setSpeedMax(String speedMax) {
        this.speedMax = speedMax;
    }
}
