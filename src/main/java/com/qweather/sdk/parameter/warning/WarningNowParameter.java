/*
 * Produces the query map for a current-warning request: the location as given, plus a language
 * code only when lang has been set through the chainable setter.
 */
package com.qweather.sdk.parameter.warning;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

public class WarningNowParameter implements ApiParameter {
  public final String location;
  public Lang lang;

  public WarningNowParameter(String location) {
    this.location = location;
  }

  public WarningNowParameter lang(Lang lang) {
    this.lang = lang;
    return this;
  }

  @Override
  public Map<String, String> toMap() {
    Map<String, String> map = new HashMap<>();
    // A null location is still stored, since HashMap accepts null values.
    map.put("location", location);
    if (lang != null) {
      map.put("lang", lang.getCode());
    }
    return map;
  }
}
