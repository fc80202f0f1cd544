/*
 * Holds one air-quality reading as nullable strings mapped by Gson, so a key missing from the JSON
 * leaves its field null.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * The category field also accepts the keys level or quality, and update_time fills updateTime.
 */
data class RealtimeWeatherAir(
    val aqi: String?,
    @SerializedName(value = "category", alternate = ["level", "quality"]) val category: String?,
    val advice: String?,
    @SerializedName("pm25") val pm25: String?,
    val reason: String?,
    @SerializedName("pm10") val pm10: String?,
    @SerializedName("so2") val so2: String?,
    @SerializedName("no2") val no2: String?,
    val co: String?,
    @SerializedName("o3") val o3: String?,
    val primary: String?,
    @SerializedName("update_time") val updateTime: String?,
    val city: String?,
    val source: String?
)
