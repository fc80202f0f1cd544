/*
 * Serializable holder for one string code, which BaseResponse extends and so inherits.
 */
package com.qweather.sdk.response;

import java.io.Serializable;

/**
 * 基础响应数据
 */
public class Response implements Serializable {
    /**
     * 响应代码
     */
    public String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
