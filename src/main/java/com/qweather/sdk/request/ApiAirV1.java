/*
 * Builds air-quality request paths whose last two segments are coordinates read from the parameter
 * object. The constructor accepts any ApiParameter; the type is checked only when getPath runs.
 * After that check, the enum picks the current, hourly or daily segment, which is followed by
 * latitude and longitude.
 */
package com.qweather.sdk.request;

import com.qweather.sdk.Api;
import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.air.AirV1Parameter;

public class ApiAirV1 implements QWeatherRequest {
  public final Api.AirV1 airV1;
  public final ApiParameter parameter;

  public ApiAirV1(Api.AirV1 airV1, ApiParameter parameter) {
    this.airV1 = airV1;
    this.parameter = parameter;
  }

  public static ApiAirV1 instance(Api.AirV1 airV1, ApiParameter parameter) {
    return new ApiAirV1(airV1, parameter);
  }

  @Override public ApiParameter getParameters() {
    return parameter;
  }

  @Override public String getPath() {
    // getPath needs an AirV1Parameter because the coordinates go into the path; any other
    // parameter type raises a RuntimeException here.
    if (!(parameter instanceof AirV1Parameter)) {
      throw new RuntimeException("wrong parameter '" + parameter.getClass() + "' found");
    }
    AirV1Parameter airV1Parameter = (AirV1Parameter) parameter;
    switch (airV1) {
      case AIR_V1_CURRENT:
        // If the getters return 39.9 and 116.4, this yields
        // "airquality/v1/sdk5/current/39.9/116.4".
        return "airquality/v1/sdk5/current/"
            + airV1Parameter.getLatitude()
            + "/"
            + airV1Parameter.getLongitude();
      case AIR_V1_HOURLY:
        return "airquality/v1/sdk5/hourly/"
            + airV1Parameter.getLatitude()
            + "/"
            + airV1Parameter.getLongitude();
      case AIR_V1_DAILY:
        return "airquality/v1/sdk5/daily/"
            + airV1Parameter.getLatitude()
            + "/"
            + airV1Parameter.getLongitude();
      default:
        throw new RuntimeException("unknown path '" + airV1 + "' found");
    }
  }
}
