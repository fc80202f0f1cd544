/*
 * Extends BaseResponse with a Refer and two independent lists, one of hourly currents and one of
 * currents table rows. Nothing here ties the lists' lengths or times together.
 */
package com.qweather.sdk.response.ocean;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class OceanCurrentsResponse extends BaseResponse {

    public Refer refer;
    public List<CurrentsHourly> currentsHourly;
    public List<CurrentsTable> currentsTable;

    public List<CurrentsHourly> getCurrentsHourly() {
        return currentsHourly;
    }

    public List<CurrentsTable> getCurrentsTable() {
        return currentsTable;
    }

    public Refer getRefer() {
        return refer;
    }

    /**
     * Setters store the given list references directly, without copying, and null is kept as null.
     */
    public void setCurrentsHourly(List<CurrentsHourly> currentsHourly) {
        this.currentsHourly = currentsHourly;
    }

    public void setCurrentsTable(List<CurrentsTable> currentsTable) {
        this.currentsTable = currentsTable;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

}
