/*
 * Holds one point on a storm's track as nine public Strings for time, position, pressure, type,
 * wind speed and movement, plus three StormWindRadius references. Every field has a plain getter
 * and setter, and no value is parsed, so numbers stay text.
 */
package com.qweather.sdk.response.tropical;

public class StormTrack {
    /**
     * time here plays the role that pubTime plays in StormNow, and the remaining fields match that
     * type name for name.
     */
    public String time;
    public String lat;
    public String lon;
    public String pressure;
    public String type;
    public String windSpeed;
    public String moveSpeed;
    public String moveDir;
    public String move360;
    /**
     * windRadius30, windRadius50 and windRadius64 default to null and are independent objects.
     * Nothing here checks how their radii compare in size.
     */
    public StormWindRadius windRadius30;
    public StormWindRadius windRadius50;
    public StormWindRadius windRadius64;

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

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public StormWindRadius getWindRadius30() {
        return windRadius30;
    }

    public StormWindRadius getWindRadius50() {
        return windRadius50;
    }

    public StormWindRadius getWindRadius64() {
        return windRadius64;
    }

    public String getWindSpeed() {
        return windSpeed;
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

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Each radius setter assigns the reference, so one StormWindRadius passed to two setters is
     * shared between them.
     */
    public void setWindRadius30(StormWindRadius windRadius30) {
        this.windRadius30 = windRadius30;
    }

    public void setWindRadius50(StormWindRadius windRadius50) {
        this.windRadius50 = windRadius50;
    }

    public void setWindRadius64(StormWindRadius windRadius64) {
        this.windRadius64 = windRadius64;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }
}
