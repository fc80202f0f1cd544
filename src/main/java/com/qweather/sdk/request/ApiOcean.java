/*
 * Builds ocean requests by mapping the tide and currents constants to their paths. Its field type
 * accepts only an OceanParameter, so the parameter type is checked at compile time rather than
 * when getPath runs.
 */
package com.qweather.sdk.request;

import com.qweather.sdk.Api;
import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.ocean.OceanParameter;

public class ApiOcean implements QWeatherRequest {
  public final Api.Ocean ocean;
  public final OceanParameter parameter;

  public ApiOcean(Api.Ocean ocean, OceanParameter parameter) {
    this.ocean = ocean;
    this.parameter = parameter;
  }

  public static ApiOcean instance(Api.Ocean ocean, OceanParameter parameter) {
    return new ApiOcean(ocean, parameter);
  }

  @Override public ApiParameter getParameters() {
    return parameter;
  }

  @Override public String getPath() {
    switch (ocean) {
      case OCEAN_TIDE:
        return "v7/sdk5/ocean/tide";
      case OCEAN_CURRENTS:
        return "v7/sdk5/ocean/currents";
      default:
        // Any other Api.Ocean value fails when the path is looked up.
        throw new RuntimeException("unknown path '" + ocean + "' found");
    }
  }
}
