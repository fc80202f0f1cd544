/*
 * Holds one hourly air-quality record of a historical response as eleven String fields, each
 * readable directly as a public field or through its getter and writable through its setter. No
 * value is parsed, checked or converted, so numbers arrive and leave as text.
 */
package com.qweather.sdk.response.historical;

public class HistoricalAirHourly {

    /**
     * Every field starts as null and keeps whatever text was last assigned, so callers that need a
     * number from aqi or pm10 must parse it and handle null or non-numeric text themselves.
     */
    public String pubTime;
    public String aqi;
    public String level;
    public String category;
    public String primary;
    public String pm10;
    public String pm2p5;
    public String no2;
    public String so2;
    public String co;
    public String o3;

    public String getAqi() {
        return aqi;
    }

    public String getCategory() {
        return category;
    }

    public String getCo() {
        return co;
    }

    public String getLevel() {
        return level;
    }

    public String getNo2() {
        return no2;
    }

    public String getO3() {
        return o3;
    }

    public String getPm10() {
        return pm10;
    }

    public String getPm2p5() {
        return pm2p5;
    }

    public String getPrimary() {
        return primary;
    }

    public String getPubTime() {
        return pubTime;
    }

    public String getSo2() {
        return so2;
    }

    /**
     * Setters only assign, and because the fields are public too, a direct field write has the
     * same effect.
     */
    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setNo2(String no2) {
        this.no2 = no2;
    }

    public void setO3(String o3) {
        this.o3 = o3;
    }

    public void setPm10(String pm10) {
        this.pm10 = pm10;
    }

    public void setPm2p5(String pm2p5) {
        this.pm2p5 = pm2p5;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public void setSo2(String so2) {
        this.so2 = so2;
    }
}
