/*
 * Wraps one location id String with a plain getter and setter; null is accepted and kept.
 */
package com.qweather.sdk.response.warning;

public class WarningLocation {
    public String locationId;

    public String getLocationId() {
        return this.locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }
}
