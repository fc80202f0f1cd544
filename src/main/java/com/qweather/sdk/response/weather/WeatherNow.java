package com.qweather.sdk.response.weather;

import java.io.Serializable;

/**
 * Current observed conditions. Serializable with no declared serialVersionUID, so field changes
 * alter the default id and break deserialization of older data. All values are unparsed strings
 * that may be null.
 */
public class WeatherNow implements Serializable {
    public String cloud;
    public String dew;
    /**
     * Declared out of alphabetical order compared with the getters; field order is irrelevant to
     * Java field access, but keep names unchanged for serialization.
     */
    public String vis;
    /**
     * Stored separately from temp; no relation between the two is computed here.
     */
    public String feelsLike;
    public String humidity;
    public String icon;
    /**
     * Observation time as received; no parsing or zone conversion happens here.
     */
    public String obsTime;
    public String precip;
    public String pressure;
    public String temp;
    public String text;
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

    public String getFeelsLike() {
        return this.feelsLike;
    }

    public String getHumidity() {
        return this.humidity;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getObsTime() {
        return this.obsTime;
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

    public String getVis() {
        return this.vis;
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

    public void setFeelsLike(String str) {
        this.feelsLike = str;
    }

    public void setHumidity(String str) {
        this.humidity = str;
    }

    public void setIcon(String str) {
        this.icon = str;
    }

    public void setObsTime(String str) {
        this.obsTime = str;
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

    public void setVis(String str) {
        this.vis = str;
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
