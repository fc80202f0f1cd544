/*
 * Holds one minutely precipitation entry as three Strings with getters and setters. It implements
 * Serializable so instances can go through Java serialization.
 */
package com.qweather.sdk.response.minutely;

import java.io.Serializable;

public class Minutely implements Serializable{

    public String fxTime;	//	预报时间
    public String precip;	//	降雨量
    public String type;	//	降水类型

    public String getFxTime() {
        return fxTime;
    }

    public String getPrecip() {
        return precip;
    }

    public String getType() {
        return type;
    }

    /**
     * Setters store the text as given, and no time or number format is checked.
     */
    public void setFxTime(String fxTime) {
        this.fxTime = fxTime;
    }

    public void setPrecip(String precip) {
        this.precip = precip;
    }

    public void setType(String type) {
        this.type = type;
    }

}
