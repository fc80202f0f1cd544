/*
 * Adds one String, fxLink, to Response, and the historical air and weather responses extend it to
 * share that field.
 */
package com.qweather.sdk.response.historical;

import com.qweather.sdk.response.Response;

public class HistoricalResponse extends Response {

    public String fxLink;

    public String getFxLink() {
        return fxLink;
    }

    public void setFxLink(String fxLink) {
        this.fxLink = fxLink;
    }

}
