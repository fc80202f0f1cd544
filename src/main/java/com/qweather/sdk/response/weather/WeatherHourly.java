/*
 * Holds one hour of forecast data as fourteen String fields, with getters and setters that pass
 * values through unchanged. An unset field reads as null, and numbers stay as text.
 */
package com.qweather.sdk.response.weather;

import java.io.Serializable;

/**
 * Serialization succeeds because every field is a String. A field of a non-serializable type would
 * make writing an instance throw NotSerializableException.
 */
public class WeatherHourly implements Serializable {
    public String cloud;
    public String dew;
    /**
     * fxTime is raw text. Ordering hours needs parsing by the caller, and nothing here checks that
     * entries in a list are in time order.
     */
    public String fxTime;
    public String humidity;
    public String icon;
    public String pop;
    public String precip;
    public String pressure;
    public String temp;
    public String text;
    /**
     * The four wind fields are set one at a time and never reconciled, so they can disagree if
     * only some are updated.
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

    /**
     * Setters accept null and empty strings alike and keep them as given.
     */
    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public void setDew(String dew) {
        this.dew = dew;
    }

    public void setFxTime(String fxTime) {
        this.fxTime = fxTime;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPop(String pop) {
        this.pop = pop;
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
