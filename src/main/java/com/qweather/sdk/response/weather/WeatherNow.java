/*
 * Holds one current-conditions reading as fifteen String fields, with getters and setters that
 * pass values through unchanged. Nothing converts, checks or defaults them, so an unset field
 * reads as null.
 */
package com.qweather.sdk.response.weather;

import java.io.Serializable;

/**
 * Serialization succeeds because every field is a String; a field of a non-serializable type would
 * make it throw NotSerializableException.
 */
public class WeatherNow implements Serializable {
    public String cloud;
    public String dew;
    public String vis;
    /**
     * feelsLike and temp are independent strings; neither is computed from the other, so each must
     * be set on its own.
     */
    public String feelsLike;
    public String humidity;
    public String icon;
    /**
     * obsTime is raw text, so comparing it with other times requires parsing by the caller.
     */
    public String obsTime;
    public String precip;
    public String pressure;
    public String temp;
    public String text;
    /**
     * wind360, windDir, windScale and windSpeed are stored separately and never reconciled, so
     * updating one leaves the rest as they were.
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

    /**
     * Setters keep their argument as given, including null or an empty string, with no validation.
     */
    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public void setDew(String dew) {
        this.dew = dew;
    }

    public void setFeelsLike(String feelsLike) {
        this.feelsLike = feelsLike;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setObsTime(String obsTime) {
        this.obsTime = obsTime;
    }

    public void setPrecip(String precip) {
        this.precip = precip;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVis(String vis) {
        this.vis = vis;
    }

    public void setWind360(String wind360) {
        this.wind360 = wind360;
    }

    public void setWindDir(String windDir) {
        this.windDir = windDir;
    }

    public void setWindScale(String windScale) {
        this.windScale = windScale;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }
}
