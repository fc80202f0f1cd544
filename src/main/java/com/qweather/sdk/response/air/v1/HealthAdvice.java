/*
 * Pairs two advice texts by audience; each is set on its own, stays null until set, and neither
 * falls back to the other.
 */
package com.qweather.sdk.response.air.v1;

/**
 * 针对不同人群的健康建议
 */
public class HealthAdvice {
    /**
     * 针对一般健康人群的建议
     */
    public String generalPopulation;
    /**
     * 针对敏感人群的建议
     */
    public String sensitivePopulation;

    public String getGeneralPopulation() {
        return generalPopulation;
    }

    public String getSensitivePopulation() {
        return sensitivePopulation;
    }

    public void setGeneralPopulation(String generalPopulation) {
        this.generalPopulation = generalPopulation;
    }

    public void setSensitivePopulation(String sensitivePopulation) {
        this.sensitivePopulation = sensitivePopulation;
    }
}
