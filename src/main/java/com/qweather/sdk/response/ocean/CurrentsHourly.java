/*
 * Holds one hourly ocean currents value as three public Strings, fxTime, dir360 and speed, each
 * with a plain getter and setter.
 */
package com.qweather.sdk.response.ocean;

public class CurrentsHourly {
    public String fxTime;
    /**
     * dir360 and speed are text, with no range check or unit conversion.
     */
    public String dir360;
    public String speed;

    public String getDir360() {
        return dir360;
    }

    public String getFxTime() {
        return fxTime;
    }

    public String getSpeed() {
        return speed;
    }

    public void setDir360(String dir360) {
        this.dir360 = dir360;
    }

    public void setFxTime(String fxTime) {
        this.fxTime = fxTime;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
