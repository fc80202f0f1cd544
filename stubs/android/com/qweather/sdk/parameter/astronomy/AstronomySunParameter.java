// Stand-in for the QWeather SDK's sunrise/sunset parameters (the SDK can't be had here).
package com.qweather.sdk.parameter.astronomy;

import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

public class AstronomySunParameter implements ApiParameter {
    public final String location;
    public final String date;

    public AstronomySunParameter(String location, String date) {
        this.location = location;
        this.date = date;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("location", location);
        map.put("date", date);
        return map;
    }
}
