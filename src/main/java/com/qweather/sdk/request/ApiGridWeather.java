/*
 * Builds grid weather requests: the chosen Api.Grid constant selects a path for current
 * conditions, day forecasts (3d, 7d) or hour forecasts (24h, 72h), and the parameter object
 * supplies the query values unchanged.
 */
package com.qweather.sdk.request;

import com.qweather.sdk.Api;
import com.qweather.sdk.parameter.ApiParameter;

public class ApiGridWeather implements QWeatherRequest {
  public final Api.Grid grid;
  public final ApiParameter parameter;

  public ApiGridWeather(Api.Grid grid, ApiParameter parameter) {
    this.grid = grid;
    this.parameter = parameter;
  }

  public static ApiGridWeather instance(Api.Grid grid, ApiParameter parameter) {
    return new ApiGridWeather(grid, parameter);
  }

  @Override public ApiParameter getParameters() {
    return parameter;
  }

  @Override public String getPath() {
    switch (grid) {
      case GRID_WEATHER_NOW:
        return "v7/sdk5/grid-weather/now";
      case GRID_WEATHER_3D:
        return "v7/sdk5/grid-weather/3d";
      case GRID_WEATHER_7D:
        return "v7/sdk5/grid-weather/7d";
      case GRID_WEATHER_24H:
        return "v7/sdk5/grid-weather/24h";
      case GRID_WEATHER_72H:
        return "v7/sdk5/grid-weather/72h";
      default:
        // The message includes the constant's name, so an unmapped value reports which endpoint
        // lacks a path.
        throw new RuntimeException("unknown path '" + grid + "' found");
    }
  }
}
