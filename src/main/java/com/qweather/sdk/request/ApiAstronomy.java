/*
 * Couples an astronomy endpoint with its parameters and resolves the endpoint to one of three
 * fixed paths, for sun, moon or solar elevation angle data.
 */
package com.qweather.sdk.request;

import com.qweather.sdk.Api;
import com.qweather.sdk.parameter.ApiParameter;

public class ApiAstronomy implements QWeatherRequest {
  public final Api.Astronomy astronomy;
  public final ApiParameter parameter;

  public ApiAstronomy(Api.Astronomy astronomy, ApiParameter parameter) {
    this.astronomy = astronomy;
    this.parameter = parameter;
  }

  public static ApiAstronomy instance(Api.Astronomy astronomy, ApiParameter parameter) {
    return new ApiAstronomy(astronomy, parameter);
  }

  @Override public ApiParameter getParameters() {
    return parameter;
  }

  @Override public String getPath() {
    switch (astronomy) {
      case ASTRONOMY_SUN:
        return "/v7/sdk5/astronomy/sun";
      case ASTRONOMY_MOON:
        return "/v7/sdk5/astronomy/moon";
      // The constant name is used as declared in Api.Astronomy and maps to the
      // "solar-elevation-angle" path.
      case ASTRONOMY_SOLAR_ELEVATION_ANGEL:
        return "/v7/sdk5/astronomy/solar-elevation-angle";
      default:
        // Constants without a case here throw when getPath is called, so a new Api.Astronomy value
        // needs a matching case.
        throw new RuntimeException("unknown path '" + astronomy + "' found");
    }
  }
}
