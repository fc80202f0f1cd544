// Stand-in for the QWeather SDK's token callback interface (the SDK can't be had here).
package com.qweather.sdk;

public interface TokenGenerator {
    String generator();
}
