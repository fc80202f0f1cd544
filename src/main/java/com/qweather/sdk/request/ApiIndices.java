/*
 * Selects the one-day or three-day indices path from an Api.Indices constant; the parameter object
 * is stored and returned as given for building the query.
 */
package com.qweather.sdk.request;

import com.qweather.sdk.Api;
import com.qweather.sdk.parameter.ApiParameter;

public class ApiIndices implements QWeatherRequest {
  public final Api.Indices indices;
  public final ApiParameter parameter;

  public ApiIndices(Api.Indices indices, ApiParameter parameter) {
    this.indices = indices;
    this.parameter = parameter;
  }

  public static ApiIndices instance(Api.Indices indices, ApiParameter parameter) {
    return new ApiIndices(indices, parameter);
  }

  @Override public ApiParameter getParameters() {
    return parameter;
  }

  @Override public String getPath() {
    switch (indices) {
      case INDICES_1D:
        return "v7/sdk5/indices/1d";
      case INDICES_3D:
        return "v7/sdk5/indices/3d";
      default:
        // Constants other than the two listed throw here instead of producing a path.
        throw new RuntimeException("unknown path '" + indices + "' found");
    }
  }
}
