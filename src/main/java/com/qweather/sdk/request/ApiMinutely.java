/*
 * Builds the minutely request, which maps a single endpoint. Unlike the generic wrappers, it
 * stores a MinutelyParameter, so only parameters of that type can be supplied.
 */
package com.qweather.sdk.request;

import com.qweather.sdk.Api;
import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.minutely.MinutelyParameter;

public class ApiMinutely implements QWeatherRequest {
  public final Api.Minutely minutely;
  public final MinutelyParameter parameter;

  public ApiMinutely(Api.Minutely minutely, MinutelyParameter parameter) {
    this.minutely = minutely;
    this.parameter = parameter;
  }

  public static ApiMinutely instance(Api.Minutely minutely, MinutelyParameter parameter) {
    return new ApiMinutely(minutely, parameter);
  }

  /**
   * The typed field is returned through the ApiParameter interface, which widens it for callers
   * that only need toMap.
   */
  @Override public ApiParameter getParameters() {
    return parameter;
  }

  @Override public String getPath() {
    switch (minutely) {
      case MINUTELY:
        return "v7/sdk5/minutely/5m";
      default:
        // Reached only by an Api.Minutely constant other than MINUTELY.
        throw new RuntimeException("unknown path '" + minutely + "' found");
    }
  }
}
