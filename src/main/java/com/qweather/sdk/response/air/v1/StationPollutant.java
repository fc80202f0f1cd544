/*
 * Gives one pollutant reading for a station: code, short and full names, and a concentration. It
 * matches Pollutant field for field except for the sub index list, which is absent here.
 */
package com.qweather.sdk.response.air.v1;

/**
 * 污染物数据
 */
public class StationPollutant {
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
    /**
     * 污染物浓度
     */
    public PollutantConcentration concentration;

    public String getCode() {
        return code;
    }

    /**
     * Returns the shared PollutantConcentration type; check both it and its value for null before
     * use.
     */
    public PollutantConcentration getConcentration() {
        return concentration;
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

    public void setConcentration(PollutantConcentration concentration) {
        this.concentration = concentration;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setName(String name) {
        this.name = name;
    }
}
