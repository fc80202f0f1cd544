/*
 * Builds weather requests whose parameter field is typed as WeatherParameter, so location,
 * language and unit come from that class. getPath turns the Api.Weather constant into one of nine
 * paths: now, day ranges of 3, 7, 10, 15 and 30, and hour ranges of 24, 72 and 168.
 */
package com.qweather.sdk.request;

import com.qweather.sdk.Api;
import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.weather.WeatherParameter;

public class ApiWeather implements QWeatherRequest {
  public final Api.Weather weather;
  public final WeatherParameter parameter;

  public ApiWeather(Api.Weather weather, WeatherParameter parameter) {
    this.weather = weather;
    this.parameter = parameter;
  }

  public static ApiWeather instance(Api.Weather weather, WeatherParameter parameter) {
    return new ApiWeather(weather, parameter);
  }

  /**
   * The typed field is widened to ApiParameter to satisfy the interface.
   */
  @Override public ApiParameter getParameters() {
    return parameter;
  }

  @Override public String getPath() {
    switch (weather) {
      case WEATHER_NOW:
        return "v7/sdk5/weather/now";
      case WEATHER_3D:
        return "v7/sdk5/weather/3d";
      case WEATHER_7D:
        return "v7/sdk5/weather/7d";
      case WEATHER_10D:
        return "v7/sdk5/weather/10d";
      case WEATHER_15D:
        return "v7/sdk5/weather/15d";
      case WEATHER_30D:
        return "v7/sdk5/weather/30d";
      case WEATHER_24H:
        return "v7/sdk5/weather/24h";
      case WEATHER_72H:
        return "v7/sdk5/weather/72h";
      case WEATHER_168H:
        return "v7/sdk5/weather/168h";
      default:
        // Any constant added to Api.Weather without a case here throws when the path is requested.
        throw new RuntimeException("unknown path '" + weather + "' found");
    }
  }
}
