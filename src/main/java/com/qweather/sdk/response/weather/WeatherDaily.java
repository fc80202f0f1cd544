/*
 * Holds one day of forecast data as twenty-seven String fields, with getters and setters that
 * return and store values unchanged. Day and night readings sit in separate paired fields, such as
 * iconDay and iconNight or windSpeedDay and windSpeedNight. No method links a pair, so each half
 * must be set on its own. Numeric-looking values stay text; nothing converts, validates or
 * defaults them, so an unset field reads as null.
 */
package com.qweather.sdk.response.weather;

import java.io.Serializable;

/**
 * Java serialization works here because every field is a String, which is itself serializable.
 * Adding a field of a non-serializable type would make serializing an instance throw
 * NotSerializableException.
 */
public class WeatherDaily implements Serializable {
    public String cloud;
    /**
     * fxDate is raw text, so any date parsing or sorting of days is left to the caller.
     */
    public String fxDate;
    public String humidity;
    public String iconDay;
    public String iconNight;
    public String moonPhase;
    public String moonPhaseIcon;
    /**
     * moonrise and moonset, like sunrise and sunset, are separate strings. Nothing checks that one
     * comes before the other, and either may be null or empty.
     */
    public String moonrise;
    public String moonset;
    public String precip;
    public String pressure;
    public String sunrise;
    public String sunset;
    /**
     * tempMax and tempMin are set independently and never compared, so nothing ensures tempMax is
     * not below tempMin. To compare them numerically, a caller must parse both and handle null or
     * non-numeric text.
     */
    public String tempMax;
    public String tempMin;
    public String textDay;
    public String textNight;
    public String uvIndex;
    public String vis;
    /**
     * Each half-day has four wind fields (wind360, windDir, windScale, windSpeed), stored
     * separately with nothing keeping them consistent, so changing one does not update the others.
     */
    public String wind360Day;
    public String wind360Night;
    public String windDirDay;
    public String windDirNight;
    public String windScaleDay;
    public String windScaleNight;
    public String windSpeedDay;
    public String windSpeedNight;

    public String getCloud() {
        return this.cloud;
    }

    public String getFxDate() {
        return this.fxDate;
    }

    public String getHumidity() {
        return this.humidity;
    }

    public String getIconDay() {
        return this.iconDay;
    }

    public String getIconNight() {
        return this.iconNight;
    }

    public String getMoonPhase() {
        return this.moonPhase;
    }

    public String getMoonPhaseIcon() {
        return this.moonPhaseIcon;
    }

    public String getMoonrise() {
        return this.moonrise;
    }

    public String getMoonset() {
        return this.moonset;
    }

    public String getPrecip() {
        return this.precip;
    }

    public String getPressure() {
        return this.pressure;
    }

    public String getSunrise() {
        return this.sunrise;
    }

    public String getSunset() {
        return this.sunset;
    }

    public String getTempMax() {
        return this.tempMax;
    }

    public String getTempMin() {
        return this.tempMin;
    }

    public String getTextDay() {
        return this.textDay;
    }

    public String getTextNight() {
        return this.textNight;
    }

    public String getUvIndex() {
        return this.uvIndex;
    }

    public String getVis() {
        return this.vis;
    }

    public String getWind360Day() {
        return this.wind360Day;
    }

    public String getWind360Night() {
        return this.wind360Night;
    }

    public String getWindDirDay() {
        return this.windDirDay;
    }

    public String getWindDirNight() {
        return this.windDirNight;
    }

    public String getWindScaleDay() {
        return this.windScaleDay;
    }

    public String getWindScaleNight() {
        return this.windScaleNight;
    }

    public String getWindSpeedDay() {
        return this.windSpeedDay;
    }

    public String getWindSpeedNight() {
        return this.windSpeedNight;
    }

    /**
     * Setters store the argument as given, with no trimming or null check, so passing null returns
     * a field to its initial state.
     */
    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public void setFxDate(String fxDate) {
        this.fxDate = fxDate;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setIconDay(String iconDay) {
        this.iconDay = iconDay;
    }

    public void setIconNight(String iconNight) {
        this.iconNight = iconNight;
    }

    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    public void setMoonPhaseIcon(String moonPhaseIcon) {
        this.moonPhaseIcon = moonPhaseIcon;
    }

    public void setMoonrise(String moonrise) {
        this.moonrise = moonrise;
    }

    public void setMoonset(String moonset) {
        this.moonset = moonset;
    }

    public void setPrecip(String precip) {
        this.precip = precip;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public void setTempMax(String tempMax) {
        this.tempMax = tempMax;
    }

    public void setTempMin(String tempMin) {
        this.tempMin = tempMin;
    }

    public void setTextDay(String textDay) {
        this.textDay = textDay;
    }

    public void setTextNight(String textNight) {
        this.textNight = textNight;
    }

    public void setUvIndex(String uvIndex) {
        this.uvIndex = uvIndex;
    }

    public void setVis(String vis) {
        this.vis = vis;
    }

    public void setWind360Day(String wind360Day) {
        this.wind360Day = wind360Day;
    }

    public void setWind360Night(String wind360Night) {
        this.wind360Night = wind360Night;
    }

    public void setWindDirDay(String windDirDay) {
        this.windDirDay = windDirDay;
    }

    public void setWindDirNight(String windDirNight) {
        this.windDirNight = windDirNight;
    }

    public void setWindScaleDay(String windScaleDay) {
        this.windScaleDay = windScaleDay;
    }

    public void setWindScaleNight(String windScaleNight) {
        this.windScaleNight = windScaleNight;
    }

    public void setWindSpeedDay(String windSpeedDay) {
        this.windSpeedDay = windSpeedDay;
    }

    public void setWindSpeedNight(String windSpeedNight) {
        this.windSpeedNight = windSpeedNight;
    }
}
