package com.qweather.sdk.response.weather;

import java.io.Serializable;

/**
 * One forecast hour. Serializable without a declared serialVersionUID, so changing fields changes
 * the default id and breaks old serialized data. Every value, including numeric ones, is stored as
 * unparsed text and may be null.
 */
public class WeatherHourly implements Serializable {
    public String cloud;
    public String dew;
    public String fxTime;
    public String humidity;
    public String icon;
    /**
     * Kept as text; the class does not check it is within any range.
     */
    public String pop;
    public String precip;
    public String pressure;
    public String temp;
    public String text;
    /**
     * wind360 holds the angle as text alongside windDir; they are not cross-checked.
     */
    public String wind360;
    public String windDir;
    public String windScale;
    public String windSpeed;

    public String getCloud() {
        return this.cloud;
    }

    public String getDew() {
        return this.dew;
    }

    public String getFxTime() {
        return this.fxTime;
    }

    public String getHumidity() {
        return this.humidity;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getPop() {
        return this.pop;
    }

    public String getPrecip() {
        return this.precip;
    }

    public String getPressure() {
        return this.pressure;
    }

    public String getTemp() {
        return this.temp;
    }

    public String getText() {
        return this.text;
    }

    public String getWind360() {
        return this.wind360;
    }

    public String getWindDir() {
        return this.windDir;
    }

    public String getWindScale() {
        return this.windScale;
    }

    public String getWindSpeed() {
        return this.windSpeed;
    }

    public void setCloud(String str) {
        this.cloud = str;
    }

    public void setDew(String str) {
        this.dew = str;
    }

    public void setFxTime(String str) {
        this.fxTime = str;
    }

    public void setHumidity(String str) {
        this.humidity = str;
    }

    public void setIcon(String str) {
        this.icon = str;
    }

    public void setPop(String str) {
        this.pop = str;
    }

    public void setPrecip(String str) {
        this.precip = str;
    }

    public void setPressure(String str) {
        this.pressure = str;
    }

    public void setTemp(String str) {
        this.temp = str;
    }

    public void setText(String str) {
        this.text = str;
    }

    public void setWind360(String str) {
        this.wind360 = str;
    }

    public void setWindDir(String str) {
        this.windDir = str;
    }

    public void setWindScale(String str) {
        this.windScale = str;
    }

    public void setWindSpeed(String str) {
        this.windSpeed = str;
    }
}
