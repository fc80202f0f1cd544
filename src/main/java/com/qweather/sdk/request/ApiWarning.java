/*
 * Maps a warning constant to the current-warning or warning-list path and returns the stored
 * parameter for the query. No parameter type is enforced, so any ApiParameter can be paired with
 * either endpoint.
 */
package com.qweather.sdk.request;

import com.qweather.sdk.Api;
import com.qweather.sdk.parameter.ApiParameter;

public class ApiWarning implements QWeatherRequest {
  public final Api.Warning warning;
  public final ApiParameter parameter;

  public ApiWarning(Api.Warning warning, ApiParameter parameter) {
    this.warning = warning;
    this.parameter = parameter;
  }

  public static ApiWarning instance(Api.Warning warning, ApiParameter parameter) {
    return new ApiWarning(warning, parameter);
  }

  @Override public ApiParameter getParameters() {
    return parameter;
  }

  @Override public String getPath() {
    switch (warning) {
      case WARNING_NOW:
        return "v7/sdk5/warning/now";
      case WARNING_LIST:
        return "v7/sdk5/warning/list";
      default:
        // Other Api.Warning constants raise a RuntimeException at path lookup.
        throw new RuntimeException("unknown path '" + warning + "' found");
    }
  }
}
