/*
 * Wraps a daily forecast reply: a status code, an optional message and a nullable list of days.
 */
package com.brileria.jsq.calendar.data.model

data class WeatherDailyResponse(
    val code: Int,
    val message: String?,
    val data: List<WeatherDailyInfo>?
)
