/*
 * Holds a coordinate-based location for minutely requests and turns it, plus an optional language
 * code, into a query map.
 */
package com.qweather.sdk.parameter.minutely;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

public class MinutelyParameter implements ApiParameter {
  public final String location;
  public Lang lang;

  public MinutelyParameter(double latitude, double longitude) {
    // Latitude comes first and each double goes through Java string conversion, so 39.9 and 116.4
    // give "39.9,116.4".
    location = latitude + "," + longitude;
  }

  public MinutelyParameter lang(Lang lang) {
    this.lang = lang;
    return this;
  }

  @Override public Map<String, String> toMap() {
    Map<String, String> map = new HashMap<>();
    map.put("location", location);
    if (lang != null) {
      map.put("lang", lang.getCode());
    }
    return map;
  }
}
