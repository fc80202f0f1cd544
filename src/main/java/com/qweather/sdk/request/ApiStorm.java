/*
 * Builds tropical storm requests keyed by an Api.Tropical constant, which resolves to the
 * forecast, track or list path. The parameter is kept as a generic ApiParameter without a type
 * check, so any implementation is accepted and returned.
 */
package com.qweather.sdk.request;

import com.qweather.sdk.Api;
import com.qweather.sdk.parameter.ApiParameter;

public class ApiStorm implements QWeatherRequest {
  public final Api.Tropical tropical;
  public final ApiParameter parameter;

  public ApiStorm(Api.Tropical tropical, ApiParameter parameter) {
    this.tropical = tropical;
    this.parameter = parameter;
  }

  public static ApiStorm instance(Api.Tropical tropical, ApiParameter parameter) {
    return new ApiStorm(tropical, parameter);
  }

  @Override public ApiParameter getParameters() {
    return parameter;
  }

  @Override public String getPath() {
    switch (tropical) {
      case TROPICAL_FORECAST:
        return "v7/sdk5/tropical/storm-forecast";
      case TROPICAL_TRACK:
        return "v7/sdk5/tropical/storm-track";
      case TROPICAL_LIST:
        return "v7/sdk5/tropical/storm-list";
      default:
        // Unmapped Api.Tropical constants throw here, with their name in the message.
        throw new RuntimeException("unknown path '" + tropical + "' found");
    }
  }
}
