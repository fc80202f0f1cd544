/*
 * Holds one hourly historical weather observation as eleven public String fields, each with a
 * plain getter and setter. Nothing is parsed or validated.
 */
package com.qweather.sdk.response.historical;

public class HistoricalWeatherHourly {
    public String time;
    public String temp;
    /**
     * icon and text are kept as separate strings, and neither is derived from the other here.
     */
    public String icon;
    public String text;
    /**
     * wind360, windDir, windScale and windSpeed are stored independently, so nothing keeps them
     * consistent with one another.
     */
    public String wind360;
    public String windDir;
    public String windScale;
    public String windSpeed;
    public String humidity;
    public String precip;
    public String pressure;

    public String getHumidity() {
        return humidity;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrecip() {
        return precip;
    }

    public String getPressure() {
        return pressure;
    }

    public String getTemp() {
        return temp;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public String getWind360() {
        return wind360;
    }

    public String getWindDir() {
        return windDir;
    }

    public String getWindScale() {
        return windScale;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    /**
     * Setters assign the argument directly, so passing null clears the field.
     */
    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public void setTime(String time) {
        this.time = time;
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
