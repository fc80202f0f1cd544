/*
 * Holds the single daily summary of a historical weather response as eleven String fields: date,
 * sun and moon times, moonPhase, temperature extremes, humidity, precip and pressure. Each field
 * is public and also has a getter and setter that read or assign it with no conversion.
 */
package com.qweather.sdk.response.historical;

public class HistoricalWeatherDaily {
    public String date;
    public String sunrise;
    public String sunset;
    public String moonrise;
    public String moonset;
    public String moonPhase;
    /**
     * tempMax and tempMin are separate strings, and nothing checks that max is not below min.
     * Comparing them as text gives the wrong order, because "9" sorts after "10", so parse them
     * before comparing.
     */
    public String tempMax;
    public String tempMin;
    public String humidity;
    public String precip;
    public String pressure;

    public String getDate() {
        return date;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public String getMoonrise() {
        return moonrise;
    }

    public String getMoonset() {
        return moonset;
    }

    public String getPrecip() {
        return precip;
    }

    public String getPressure() {
        return pressure;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public String getTempMax() {
        return tempMax;
    }

    public String getTempMin() {
        return tempMin;
    }

    /**
     * Setters replace the value outright, including with null or empty text.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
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

}
