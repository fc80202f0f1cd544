/*
 * Extends Response with two public string fields, the request link and the update time; each
 * getter returns its field and each setter overwrites it without checks.
 */
package com.qweather.sdk.response;

/**
 * 基础响应数据
 */
public class BaseResponse extends Response {
    /**
     * 接口请求地址
     */
    public String fxLink;
    /**
     * 更新时间
     */
    public String updateTime;

    public String getFxLink() {
        return fxLink;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setFxLink(String fxLink) {
        this.fxLink = fxLink;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
