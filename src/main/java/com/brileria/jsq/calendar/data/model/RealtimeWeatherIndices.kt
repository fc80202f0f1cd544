package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * Feels-like accepts snake_case or camelCase keys; fields without annotations must match
 * JSON names exactly.
 */
data class RealtimeWeatherIndices(
    val uv: String?,
    @SerializedName("uv_desc") val uvDesc: String?,
    val humidity: String?,
    @SerializedName("feels_like", alternate = ["feelsLike"]) val feelsLike: String?,
    val comfort: String?,
    @SerializedName("comfort_desc") val comfortDesc: String?,
    val dressing: String?,
    val reason: String?,
)
