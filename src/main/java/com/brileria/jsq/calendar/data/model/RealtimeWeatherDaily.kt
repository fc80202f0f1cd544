/*
 * Describes one day's forecast, keeping temperatures as nullable strings, so nothing is parsed
 * here.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each annotated field takes its snake_case key or a listed alternate, so temp_max, max_temp or
 * tempMax all fill maxTemp; if several appear, the last one read wins.
 */
data class RealtimeWeatherDaily(
    val date: String?,
    @SerializedName(value = "temp_max", alternate = ["max_temp", "tempMax"]) val maxTemp: String?,
    @SerializedName(value = "temp_min", alternate = ["min_temp", "tempMin"]) val minTemp: String?,
    @SerializedName(value = "text_day", alternate = ["dayText", "textDay"]) val textDay: String?,
    @SerializedName(value = "text_night", alternate = ["nightText", "textNight"]) val textNight: String?,
    @SerializedName(value = "icon_day", alternate = ["dayIcon"]) val iconDay: String?,
    @SerializedName(value = "icon_night", alternate = ["nightIcon"]) val iconNight: String?
)
