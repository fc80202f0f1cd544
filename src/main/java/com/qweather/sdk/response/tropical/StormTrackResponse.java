/*
 * Extends BaseResponse with a Refer, an isActive String, a StormNow for the current state and a
 * list of StormTrack points.
 */
package com.qweather.sdk.response.tropical;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class StormTrackResponse extends BaseResponse {

    public Refer refer;
    /**
     * isActive is text held apart from now and track, and nothing here checks it against whether
     * now is set.
     */
    public String isActive;
    public StormNow now;
    public List<StormTrack> track;

    public String getIsActive() {
        return isActive;
    }

    public StormNow getNow() {
        return now;
    }

    public Refer getRefer() {
        return refer;
    }

    public List<StormTrack> getTrack() {
        return track;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setNow(StormNow now) {
        this.now = now;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    /**
     * Keeps the passed list reference unchanged rather than copying it.
     */
    public void setTrack(List<StormTrack> track) {
        this.track = track;
    }
}
