/*
 * Holds a storm's current state as nine Strings for position, pressure, pubTime, type, wind speed
 * and movement, plus three StormWindRadius objects. All twelve fields are public with plain
 * getters and setters, and nothing is parsed or cross-checked.
 */
package com.qweather.sdk.response.tropical;

public class StormNow {
    public String lat;
    public String lon;
    public String pressure;
    /**
     * pubTime takes the place of the time field that StormTrack uses, and otherwise the two types
     * have the same fields. Neither extends the other, so code handling both must treat them
     * separately.
     */
    public String pubTime;
    public String type;
    public String windSpeed;
    public String moveSpeed;
    public String moveDir;
    public String move360;
    /**
     * Each radius is a separate object reference that stays null unless set, so check it before
     * reading its four radius strings.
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

    public String getPubTime() {
        return pubTime;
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

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Radius setters store the passed object itself, so later changes to that object show through
     * this StormNow.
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
