/*
 * Pairs a Refer with a list of Warning records on top of BaseResponse; both fields are public and
 * default to null.
 */
package com.qweather.sdk.response.warning;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class WarningResponse extends BaseResponse {
    public Refer refer;
    public List<Warning> warning;

    public Refer getRefer() {
        return this.refer;
    }

    public List<Warning> getWarning() {
        return this.warning;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setWarning(List<Warning> warning) {
        this.warning = warning;
    }
}
