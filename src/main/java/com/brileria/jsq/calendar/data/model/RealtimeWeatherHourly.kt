/*
 * Describes one hourly forecast entry, keeping every value, numbers included, as a nullable
 * string.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads temperature or temp into temp, and writes temperature.
 */
data class RealtimeWeatherHourly(
    val hour: String?,
    val time: String?,
    @SerializedName("temperature", alternate = ["temp"]) val temp: String?,
    val text: String?,
    val icon: String?,
    @SerializedName("wind_dir") val windDir: String?,
    @SerializedName("wind_scale") val windScale: String?,
    val humidity: String?,
    val pressure: String?,
    val pop: String?,
)
