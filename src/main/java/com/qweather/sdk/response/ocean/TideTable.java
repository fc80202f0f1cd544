/*
 * Holds one tide table row with fxTime, height and type as public Strings and plain accessors.
 */
package com.qweather.sdk.response.ocean;

public class TideTable {
    public String fxTime;
    public String height;
    /**
     * type is the only field TideHourly lacks, and it is stored as free text.
     */
    public String type;

    public String getFxTime() {
        return fxTime;
    }

    public String getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    public void setFxTime(String fxTime) {
        this.fxTime = fxTime;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setType(String type) {
        this.type = type;
    }

}
