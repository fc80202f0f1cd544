// Stand-in for the QWeather SDK's parameter interface (the SDK can't be had here).
package com.qweather.sdk.parameter;

import java.util.Map;

public interface ApiParameter {
    Map<String, String> toMap();
}
