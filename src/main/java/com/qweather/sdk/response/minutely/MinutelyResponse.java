/*
 * Extends BaseResponse with a Refer, a summary String and a list of Minutely entries.
 */
package com.qweather.sdk.response.minutely;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class MinutelyResponse extends BaseResponse {

    public Refer refer;
    /**
     * summary is held apart from the list, and nothing here builds it from the minutely entries or
     * checks it against them.
     */
    public String summary;
    public List<Minutely> minutely;

    public List<Minutely> getMinutely() {
        return minutely;
    }

    public Refer getRefer() {
        return refer;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Stores the given list reference, so later changes to that list are visible through
     * getMinutely.
     */
    public void setMinutely(List<Minutely> minutely) {
        this.minutely = minutely;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
