// Stand-in for the QWeather SDK's ocean parameter type (the SDK can't be had here).
package com.qweather.sdk.parameter.ocean;

import com.qweather.sdk.parameter.ApiParameter;

public interface OceanParameter extends ApiParameter {
}
