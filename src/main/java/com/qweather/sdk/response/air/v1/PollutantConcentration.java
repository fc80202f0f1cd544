/*
 * Pairs a concentration value with the text of its unit.
 */
package com.qweather.sdk.response.air.v1;

/**
 * 污染物浓度
 */
public class PollutantConcentration {
    /**
     * 污染物浓度值
     */
    public Double value;
    /**
     * 污染物浓度单位
     */
    public String unit;

    public String getUnit() {
        return unit;
    }

    /**
     * The value is a boxed Double, so it can be null, and unboxing a null throws
     * NullPointerException.
     */
    public Double getValue() {
        return value;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
