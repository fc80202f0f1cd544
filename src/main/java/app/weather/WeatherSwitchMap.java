/*
 * Builds a table that turns each Api.Weather constant into a fixed case number from 1 to 9, so
 * switches elsewhere branch on stable integers rather than on ordinals, which follow the library's
 * declaration order.
 */
package app.weather;

import com.qweather.sdk.Api;

public abstract class WeatherSwitchMap {
    /**
     * Indexed by ordinal and sized to every constant; a constant not set below keeps the default
     * 0.
     */
    public static final int[] $SwitchMap$com$qweather$sdk$Api$Weather = new int[Api.Weather.values().length];

    static {
        // Each entry is guarded on its own: if the loaded library lacks this constant, the error
        // is caught and only that slot stays 0.
        try {
            $SwitchMap$com$qweather$sdk$Api$Weather[Api.Weather.WEATHER_NOW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$qweather$sdk$Api$Weather[Api.Weather.WEATHER_3D.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$qweather$sdk$Api$Weather[Api.Weather.WEATHER_7D.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$qweather$sdk$Api$Weather[Api.Weather.WEATHER_10D.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$qweather$sdk$Api$Weather[Api.Weather.WEATHER_15D.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$qweather$sdk$Api$Weather[Api.Weather.WEATHER_30D.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$qweather$sdk$Api$Weather[Api.Weather.WEATHER_24H.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$qweather$sdk$Api$Weather[Api.Weather.WEATHER_72H.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$qweather$sdk$Api$Weather[Api.Weather.WEATHER_168H.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
    }
}
