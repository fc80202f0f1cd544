/*
 * Holds a tag string and a list of source strings as public fields, with getters and setters that
 * read and assign them directly.
 */
package com.qweather.sdk.response;

import java.util.List;

/**
 * 响应元数据
 */
public class Metadata {
    /**
     * 元数据标签
     */
    public String tag;
    /**
     * 数据来源列表
     */
    public List<String> sources;

    /**
     * Returns the stored list object itself, not a copy, so later changes through either reference
     * are shared; null until set.
     */
    public List<String> getSources() {
        return sources;
    }

    public String getTag() {
        return tag;
    }

    public void setSources(List<String> sources) {
        this.sources = sources;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
