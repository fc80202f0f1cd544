/*
 * Describes one pollutant: code, short and full names, a concentration object with value and unit,
 * and a list of the air indexes tied to it. Each SubAirIndex entry carries its own index code and
 * value, separate from the AirIndex list on the enclosing response.
 */
package com.qweather.sdk.response.air.v1;

import java.util.List;

/**
 * 污染物指数
 */
public class Pollutant {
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
    /**
     * 污染物相关的空气指数
     */
    public List<SubAirIndex> subIndexes;

    public String getCode() {
        return code;
    }

    /**
     * May return null; the value inside is a boxed Double, so check it for null before unboxing as
     * well.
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

    public List<SubAirIndex> getSubIndexes() {
        return subIndexes;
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

    public void setSubIndexes(List<SubAirIndex> subIndexes) {
        this.subIndexes = subIndexes;
    }
}
