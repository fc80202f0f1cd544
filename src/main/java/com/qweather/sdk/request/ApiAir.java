/*
 * Pairs an air endpoint choice with its query parameters; getPath maps the enum constant to a
 * fixed path, and getParameters hands back the parameter object unchanged.
 */
package com.qweather.sdk.request;

import com.qweather.sdk.Api;
import com.qweather.sdk.parameter.ApiParameter;

public class ApiAir implements QWeatherRequest {
  public final Api.Air air;
  public final ApiParameter parameter;

  public ApiAir(Api.Air air, ApiParameter parameter) {
    this.air = air;
    this.parameter = parameter;
  }

  public static ApiAir instance(Api.Air air, ApiParameter parameter) {
    return new ApiAir(air, parameter);
  }

  @Override public ApiParameter getParameters() {
    return parameter;
  }

  @Override public String getPath() {
    switch (air) {
      case AIR_NOW:
        return "/v7/sdk5/air/now";
      case AIR_5D:
        return "/v7/sdk5/air/5d";
      default:
        // Any Api.Air constant not listed here fails at path lookup, not at construction.
        throw new RuntimeException("unknown path '" + air + "' found");
    }
  }
}
