/*
 * Collects a location with an optional language and unit for weather requests; both setters return
 * this so calls can chain, and toMap emits only the entries that were set.
 */
package com.qweather.sdk.parameter.weather;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.basic.Unit;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

public class WeatherParameter implements ApiParameter {
  public final String location;
  public Lang lang;
  public Unit unit;

  public WeatherParameter(String location) {
    this.location = location;
  }

  public WeatherParameter lang(Lang lang) {
    this.lang = lang;
    return this;
  }

  public WeatherParameter unit(Unit unit) {
    this.unit = unit;
    return this;
  }

  @Override
  public Map<String, String> toMap() {
    Map<String, String> map = new HashMap<>();
    map.put("location", location);
    if (lang != null) {
      map.put("lang", lang.getCode());
    }
    // Language and unit are checked separately, so the map may carry either, both or neither
    // beyond location.
    if (unit != null) {
      map.put("unit", unit.getCode());
    }
    return map;
  }
}
