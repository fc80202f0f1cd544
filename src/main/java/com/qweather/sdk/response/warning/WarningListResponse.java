/*
 * Adds a Refer and a list of WarningLocation items to BaseResponse, through plain accessors with
 * no checks.
 */
package com.qweather.sdk.response.warning;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class WarningListResponse extends BaseResponse {
    public Refer refer;
    public List<WarningLocation> warningLocList;

    public Refer getRefer() {
        return this.refer;
    }

    public List<WarningLocation> getWarningLocList() {
        return this.warningLocList;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    /**
     * Stores the list reference itself and accepts null, so later changes to the caller's list
     * show through getWarningLocList.
     */
    public void setWarningLocList(List<WarningLocation> warningLocList) {
        this.warningLocList = warningLocList;
    }
}
