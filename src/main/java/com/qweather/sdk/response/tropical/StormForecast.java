/*
 * Holds one forecast point for a storm as nine public Strings: fxTime, position, type, pressure,
 * windSpeed and three movement fields, each with a plain getter and setter. Nothing is parsed, so
 * every numeric value stays text.
 */
package com.qweather.sdk.response.tropical;

public class StormForecast {
    public String fxTime;
    /**
     * lat and lon are separate strings. To use them as a coordinate, parse both, since either may
     * be null or non-numeric.
     */
    public String lat;
    public String lon;
    public String type;
    public String pressure;
    public String windSpeed;
    /**
     * moveSpeed, moveDir and move360 are set independently, so nothing keeps moveDir in step with
     * move360.
     */
    public String moveSpeed;
    public String moveDir;
    /**
     * Unlike StormNow and StormTrack, a forecast point carries no StormWindRadius fields.
     */
    public String move360;

    public String getFxTime() {
        return fxTime;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getMove360() {
        return move360;
    }

    public String getMoveDir() {
        return moveDir;
    }

    public String getMoveSpeed() {
        return moveSpeed;
    }

    public String getPressure() {
        return pressure;
    }

    public String getType() {
        return type;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setFxTime(String fxTime) {
        this.fxTime = fxTime;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setMove360(String move360) {
        this.move360 = move360;
    }

    public void setMoveDir(String moveDir) {
        this.moveDir = moveDir;
    }

    public void setMoveSpeed(String moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }
}
