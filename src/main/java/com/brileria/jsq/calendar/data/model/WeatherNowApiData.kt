/*
 * Holds current weather conditions as Gson reads them; annotations map the snake_case JSON keys,
 * and every field, numeric readings included, is a non-null String.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

data class WeatherNowApiData(
    val temp: String,
    @SerializedName("feels_like") val feelsLike: String,
    val text: String,
    val icon: String,
    @SerializedName("wind_dir") val windDir: String,
    @SerializedName("wind_scale") val windScale: String,
    val humidity: String,
    val pressure: String,
    val visibility: String,
    @SerializedName("update_time") val updateTime: String
)
