/*
 * Carries two string lists, license entries and sources, each reachable both as a public field and
 * through a getter and setter that pass the list reference unchanged.
 */
package com.qweather.sdk.response;

import java.util.List;

/**
 * 数据来源参考
 */
public class Refer {
    /**
     * 使用协议
     */
    public List<String> license;
    /**
     * 数据来源
     */
    public List<String> sources;

    public List<String> getLicense() {
        return license;
    }

    public List<String> getSources() {
        return sources;
    }

    public void setLicense(List<String> license) {
        this.license = license;
    }

    public void setSources(List<String> sources) {
        this.sources = sources;
    }
}
