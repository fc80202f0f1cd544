/*
 * Wraps a geo lookup choice and its parameters; getPath returns the city or point-of-interest path
 * for the chosen constant, and getParameters returns the parameter passed in.
 */
package com.qweather.sdk.request;

import com.qweather.sdk.Api;
import com.qweather.sdk.parameter.ApiParameter;

public class ApiGeo implements QWeatherRequest {
  public final Api.Geo geo;
  public final ApiParameter parameter;

  public ApiGeo(Api.Geo geo, ApiParameter parameter) {
    this.geo = geo;
    this.parameter = parameter;
  }

  public static ApiGeo instance(Api.Geo geo, ApiParameter parameter) {
    return new ApiGeo(geo, parameter);
  }

  @Override public ApiParameter getParameters() {
    return parameter;
  }

  @Override public String getPath() {
    switch (geo) {
      case CITY_LOOKUP:
        return "geo/v2/sdk5/city/lookup";
      case CITY_TOP:
        return "geo/v2/sdk5/city/top";
      case POI_LOOKUP:
        return "geo/v2/sdk5/poi/lookup";
      case POI_RANGE:
        return "geo/v2/sdk5/poi/range";
      default:
        // Unlisted Api.Geo values are rejected only here, when the path is requested.
        throw new RuntimeException("unknown path '" + geo + "' found");
    }
  }
}
