/*
 * Holds one storm list entry with basin, id, isActive, name and year, all public Strings with
 * plain getters and setters.
 */
package com.qweather.sdk.response.tropical;

public class Storm {
    public String basin;
    public String id;
    /**
     * isActive is a String, not a boolean, so test its text instead of treating it as a Java truth
     * value. year is likewise text.
     */
    public String isActive;
    public String name;
    public String year;

    public String getBasin() {
        return basin;
    }

    public String getId() {
        return id;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getName() {
        return name;
    }

    public String getYear() {
        return year;
    }

    public void setBasin(String basin) {
        this.basin = basin;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
