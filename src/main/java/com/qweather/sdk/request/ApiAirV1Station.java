/*
 * Requests a single air-quality station without an endpoint enum: the path is built from the
 * location id held by the parameter, and getParameters returns that same parameter.
 */
package com.qweather.sdk.request;

import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.air.AirV1StationParameter;

public class ApiAirV1Station implements QWeatherRequest {
  public final ApiParameter parameter;

  public ApiAirV1Station(ApiParameter parameter) {
    this.parameter = parameter;
  }

  public static ApiAirV1Station instance(ApiParameter parameter) {
    return new ApiAirV1Station(parameter);
  }

  @Override public ApiParameter getParameters() {
    return parameter;
  }

  @Override public String getPath() {
    // Only an AirV1StationParameter supplies the id the path needs, so any other parameter type
    // fails here with a RuntimeException.
    if (!(parameter instanceof AirV1StationParameter)) {
      throw new RuntimeException("wrong parameter '" + parameter.getClass() + "' found");
    }
    AirV1StationParameter airV1StationParameter = (AirV1StationParameter) parameter;
    return "airquality/v1/sdk5/station/" + airV1StationParameter.getLocationId();
  }
}
