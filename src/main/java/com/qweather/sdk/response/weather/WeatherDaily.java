package com.qweather.sdk.response.weather;

import java.io.Serializable;

/**
 * One forecast day. Serializable, so renaming or retyping a field breaks previously serialized
 * objects, since no serialVersionUID is declared and the default one is derived from the class
 * shape. All values are text, including numbers such as temperatures and speeds; converting them
 * is left to the caller, and any field may be null.
 */
public class WeatherDaily implements Serializable {
    public String cloud;
    public String fxDate;
    public String humidity;
    public String iconDay;
    public String iconNight;
    public String moonPhase;
    public String moonPhaseIcon;
    /**
     * Moon and sun times may be empty or null on days when the event does not occur; this class
     * stores whatever arrives.
     */
    public String moonrise;
    public String moonset;
    public String precip;
    public String pressure;
    public String sunrise;
    public String sunset;
    /**
     * Min and max are separate strings; nothing here guarantees tempMin is not above tempMax or
     * that either parses as a number.
     */
    public String tempMax;
    public String tempMin;
    public String textDay;
    public String textNight;
    /**
     * Kept as a string like every other metric, so comparison needs parsing first.
     */
    public String uvIndex;
    public String vis;
    /**
     * Day and night wind each come as four parallel fields: angle, direction text, scale and
     * speed. Keep the pairs in step when adding or renaming.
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

    public void setCloud(String str) {
        this.cloud = str;
    }

    public void setFxDate(String str) {
        this.fxDate = str;
    }

    public void setHumidity(String str) {
        this.humidity = str;
    }

    public void setIconDay(String str) {
        this.iconDay = str;
    }

    public void setIconNight(String str) {
        this.iconNight = str;
    }

    public void setMoonPhase(String str) {
        this.moonPhase = str;
    }

    public void setMoonPhaseIcon(String str) {
        this.moonPhaseIcon = str;
    }

    public void setMoonrise(String str) {
        this.moonrise = str;
    }

    public void setMoonset(String str) {
        this.moonset = str;
    }

    public void setPrecip(String str) {
        this.precip = str;
    }

    public void setPressure(String str) {
        this.pressure = str;
    }

    public void setSunrise(String str) {
        this.sunrise = str;
    }

    public void setSunset(String str) {
        this.sunset = str;
    }

    public void setTempMax(String str) {
        this.tempMax = str;
    }

    public void setTempMin(String str) {
        this.tempMin = str;
    }

    public void setTextDay(String str) {
        this.textDay = str;
    }

    public void setTextNight(String str) {
        this.textNight = str;
    }

    public void setUvIndex(String str) {
        this.uvIndex = str;
    }

    public void setVis(String str) {
        this.vis = str;
    }

    public void setWind360Day(String str) {
        this.wind360Day = str;
    }

    public void setWind360Night(String str) {
        this.wind360Night = str;
    }

    public void setWindDirDay(String str) {
        this.windDirDay = str;
    }

    public void setWindDirNight(String str) {
        this.windDirNight = str;
    }

    public void setWindScaleDay(String str) {
        this.windScaleDay = str;
    }

    public void setWindScaleNight(String str) {
        this.windScaleNight = str;
    }

    public void setWindSpeedDay(String str) {
        this.windSpeedDay = str;
    }

    public void setWindSpeedNight(String str) {
        this.windSpeedNight = str;
    }
}
