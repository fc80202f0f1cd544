/*
 * Holds one day's forecast as Gson reads it, with annotations mapping the snake_case JSON keys to
 * these property names.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every value, even temperature and humidity, stays a String; only sunrise and sunset are declared
 * nullable.
 */
data class WeatherDailyInfo(
    val date: String,
    @SerializedName("text_day") val textDay: String,
    @SerializedName("text_night") val textNight: String,
    @SerializedName("icon_day") val iconDay: String,
    @SerializedName("icon_night") val iconNight: String,
    @SerializedName("temp_max") val tempMax: String,
    @SerializedName("temp_min") val tempMin: String,
    val humidity: String,
    @SerializedName("wind_dir") val windDir: String,
    @SerializedName("wind_scale") val windScale: String,
    val sunrise: String?,
    val sunset: String?
)
