/*
 * Wraps a status code, optional message and optional weather payload.
 */
package com.brileria.jsq.calendar.data.model

data class WeatherNowResponse(
    val code: Int,
    val message: String?,
    val data: WeatherNowApiData?
)
