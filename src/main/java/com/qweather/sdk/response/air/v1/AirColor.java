/*
 * Holds a color as four int channels, red, green, blue and alpha, each with a plain getter and
 * setter.
 */
package com.qweather.sdk.response.air.v1;

/**
 * 空气指数显示颜色信息
 */
public class AirColor {
    /**
     * RGB R值
     */
    public int red;
    /**
     * RGB G值
     */
    public int green;
    /**
     * RGB B值
     */
    public int blue;
    /**
     * RGB A值
     */
    public int alpha;

    /**
     * An unset channel reads as 0, since int fields default to zero; no range check limits values
     * to 0 through 255.
     */
    public int getAlpha() {
        return alpha;
    }

    public int getBlue() {
        return blue;
    }

    public int getGreen() {
        return green;
    }

    public int getRed() {
        return red;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public void setRed(int red) {
        this.red = red;
    }
}
