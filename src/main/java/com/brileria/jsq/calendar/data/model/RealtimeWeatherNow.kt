/*
 * Holds current weather conditions parsed by Gson, with every value kept as a nullable string,
 * numbers included, so callers must parse them.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each annotated field accepts either its snake_case key or its camelCase alternate.
 */
data class RealtimeWeatherNow(
    val temp: String?,
    @SerializedName(value = "feels_like", alternate = ["feelsLike"])
    val feelsLike: String?,
    val text: String?,
    val icon: String?,
    @SerializedName(value = "temp_max", alternate = ["tempMax"])
    val tempMax: String?,
    @SerializedName(value = "temp_min", alternate = ["tempMin"])
    val tempMin: String?,
    @SerializedName(value = "update_time", alternate = ["updateTime"])
    val updateTime: String?,
    val humidity: String?,
    @SerializedName(value = "wind_dir", alternate = ["windDir"])
    val windDir: String?,
    @SerializedName(value = "wind_scale", alternate = ["windScale"])
    val windScale: String?,
    val pressure: String?,
    val visibility: String?
)
