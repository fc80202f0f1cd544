/*
 * Extends BaseResponse with a Refer, a list of TideHourly values and a list of TideTable rows. The
 * two lists are set and read separately, and nothing ties their contents together.
 */
package com.qweather.sdk.response.ocean;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class OceanTideResponse extends BaseResponse {

    public Refer refer;
    public List<TideHourly> tideHourly;
    public List<TideTable> tideTable;

    public Refer getRefer() {
        return refer;
    }

    public List<TideHourly> getTideHourly() {
        return tideHourly;
    }

    public List<TideTable> getTideTable() {
        return tideTable;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    public void setTideHourly(List<TideHourly> tideHourly) {
        this.tideHourly = tideHourly;
    }

    /**
     * Keeps the passed list itself, so null or later edits show through getTideTable.
     */
    public void setTideTable(List<TideTable> tideTable) {
        this.tideTable = tideTable;
    }

}
