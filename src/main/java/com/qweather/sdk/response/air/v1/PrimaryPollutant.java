/*
 * Names the main pollutant of an AirIndex by code, short name and full name; it holds only
 * identifying text, with no concentration or value.
 */
package com.qweather.sdk.response.air.v1;

/**
 * 空气质量主要污染物
 */
public class PrimaryPollutant {
    /**
     * 污染物代码
     */
    public String code;
    /**
     * 污染物名称
     */
    public String name;
    /**
     * 污染物全称
     */
    public String fullName;

    public String getCode() {
        return code;
    }

    public String getFullName() {
        return fullName;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setName(String name) {
        this.name = name;
    }
}
