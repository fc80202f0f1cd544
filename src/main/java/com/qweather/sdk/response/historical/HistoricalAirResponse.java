/*
 * Extends HistoricalResponse with a Refer and a list of hourly air records, so a result carries
 * fxLink plus these two values.
 */
package com.qweather.sdk.response.historical;

import com.qweather.sdk.response.Refer;

import java.util.List;

public class HistoricalAirResponse extends HistoricalResponse {

    public Refer refer;
    public List<HistoricalAirHourly> airHourly;

    public List<HistoricalAirHourly> getAirHourly() {
        return airHourly;
    }

    public Refer getRefer() {
        return refer;
    }

    /**
     * Stores the list reference as given, so later changes to that list show through getAirHourly,
     * and null stays null.
     */
    public void setAirHourly(List<HistoricalAirHourly> airHourly) {
        this.airHourly = airHourly;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

}
