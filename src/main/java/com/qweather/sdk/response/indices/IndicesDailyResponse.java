/*
 * Extends BaseResponse with a Refer and a list of IndicesDaily entries. Setters store the given
 * references directly, and getters return them, or null if unset.
 */
package com.qweather.sdk.response.indices;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class IndicesDailyResponse extends BaseResponse {

    public Refer refer;
    public List<IndicesDaily> daily;

    public List<IndicesDaily> getDaily() {
        return daily;
    }

    public Refer getRefer() {
        return refer;
    }

    public void setDaily(List<IndicesDaily> daily) {
        this.daily = daily;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
