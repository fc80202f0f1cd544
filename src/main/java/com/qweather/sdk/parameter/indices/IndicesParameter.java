/*
 * Builds the query map for an indices request: a location, a comma-joined list of index codes
 * under "type", and an optional language code set through the chainable lang method.
 */
package com.qweather.sdk.parameter.indices;

import com.qweather.sdk.basic.Indices;
import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

public class IndicesParameter implements ApiParameter {
  public final String location;
  public final Indices[] indices;
  public Lang lang;

  public IndicesParameter(String location, Indices... indices) {
    this.location = location;
    this.indices = indices;
  }

  public IndicesParameter lang(Lang lang) {
    this.lang = lang;
    return this;
  }

  @Override
  public Map<String, String> toMap() {
    Map<String, String> map = new HashMap<>();
    map.put("location", location);
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < indices.length; ++i) {
      // Commas go only between codes, so indices with codes a and b yield "a,b" with no trailing
      // comma.
      stringBuilder.append(indices[i].getCode());
      if (i < indices.length - 1) {
        stringBuilder.append(",");
      }
    }
    map.put("type", stringBuilder.toString());
    // An unset language is left out of the map rather than sent empty.
    if (lang != null) {
      map.put("lang", lang.getCode());
    }
    return map;
  }
}
