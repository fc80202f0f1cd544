/*
 * Extends BaseResponse with a Refer and a list of Storm entries, each reachable through its public
 * field or its getter and setter.
 */
package com.qweather.sdk.response.tropical;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class StormListResponse extends BaseResponse {

    public Refer refer;
    public List<Storm> storm;

    public Refer getRefer() {
        return refer;
    }

    public List<Storm> getStorm() {
        return storm;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    /**
     * The list reference is kept exactly as passed.
     */
    public void setStorm(List<Storm> storm) {
        this.storm = storm;
    }
}
