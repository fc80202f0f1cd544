/*
 * Contract for each request: its query parameters plus its endpoint path.
 */
package com.qweather.sdk.request;

import com.qweather.sdk.parameter.ApiParameter;

public interface QWeatherRequest {
  ApiParameter getParameters();

  String getPath();
}
