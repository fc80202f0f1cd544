/*
 * Holds one hourly tide point, fxTime and height, as public Strings with a plain getter and
 * setter. The height is not parsed.
 */
package com.qweather.sdk.response.ocean;

public class TideHourly {
    public String fxTime;
    public String height;

    public String getFxTime() {
        return fxTime;
    }

    public String getHeight() {
        return height;
    }

    public void setFxTime(String fxTime) {
        this.fxTime = fxTime;
    }

    public void setHeight(String height) {
        this.height = height;
    }

}
