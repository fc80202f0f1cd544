/*
 * Groups an effect description with a HealthAdvice object that holds advice for each population
 * group; both are null until set.
 */
package com.qweather.sdk.response.air.v1;

/**
 * 健康影响信息
 */
public class Health {
    /**
     * 健康影响描述
     */
    public String effect;
    /**
     * 针对不同人群的健康建议
     */
    public HealthAdvice advice;

    public HealthAdvice getAdvice() {
        return advice;
    }

    public String getEffect() {
        return effect;
    }

    public void setAdvice(HealthAdvice advice) {
        this.advice = advice;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }
}
