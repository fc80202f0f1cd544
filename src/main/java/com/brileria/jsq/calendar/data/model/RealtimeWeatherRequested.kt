/*
 * Echoes the hours, days and freshness asked for in the weather request.
 */
package com.brileria.jsq.calendar.data.model

data class RealtimeWeatherRequested(
    val hours: Int?,
    val days: Int?,
    val fresh: Boolean?
)
