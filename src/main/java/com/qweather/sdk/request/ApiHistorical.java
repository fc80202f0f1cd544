/*
 * Joins a historical endpoint choice to its parameters, resolving it to the historical air or
 * historical weather path; the parameter is returned as given for the query.
 */
package com.qweather.sdk.request;

import com.qweather.sdk.Api;
import com.qweather.sdk.parameter.ApiParameter;

public class ApiHistorical implements QWeatherRequest {
  public final Api.Historical historical;
  public final ApiParameter parameter;

  public ApiHistorical(Api.Historical historical, ApiParameter parameter) {
    this.historical = historical;
    this.parameter = parameter;
  }

  public static ApiHistorical instance(Api.Historical historical, ApiParameter parameter) {
    return new ApiHistorical(historical, parameter);
  }

  @Override public ApiParameter getParameters() {
    return parameter;
  }

  @Override public String getPath() {
    switch (historical) {
      case HISTORICAL_AIR:
        return "v7/sdk5/historical/air";
      case HISTORICAL_WEATHER:
        return "v7/sdk5/historical/weather";
      default:
        // Any other Api.Historical constant raises a RuntimeException that names it when the path
        // is requested.
        throw new RuntimeException("unknown path '" + historical + "' found");
    }
  }
}
