/*
 * Envelope pairing a status code and message with optional weather data.
 */
package com.brileria.jsq.calendar.data.model

data class RealtimeWeatherResponse(
    val code: Int,
    val message: String?,
    val data: RealtimeWeatherData?
)
