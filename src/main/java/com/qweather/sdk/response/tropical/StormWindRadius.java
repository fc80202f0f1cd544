/*
 * Holds four radius values named by compass quadrant, neRadius, nwRadius, seRadius and swRadius,
 * as public Strings with plain getters and setters.
 */
package com.qweather.sdk.response.tropical;

public class StormWindRadius {
    /**
     * Each value is separate text with no unit or range check. To find the largest, parse all four
     * and handle null.
     */
    public String neRadius;
    public String nwRadius;
    public String seRadius;
    public String swRadius;

    public String getNeRadius() {
        return neRadius;
    }

    public String getNwRadius() {
        return nwRadius;
    }

    public String getSeRadius() {
        return seRadius;
    }

    public String getSwRadius() {
        return swRadius;
    }

    public void setNeRadius(String neRadius) {
        this.neRadius = neRadius;
    }

    public void setNwRadius(String nwRadius) {
        this.nwRadius = nwRadius;
    }

    public void setSeRadius(String seRadius) {
        this.seRadius = seRadius;
    }

    public void setSwRadius(String swRadius) {
        this.swRadius = swRadius;
    }
}
