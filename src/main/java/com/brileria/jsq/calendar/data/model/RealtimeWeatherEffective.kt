/*
 * Carries optional hour and day counts; either may be null.
 */
package com.brileria.jsq.calendar.data.model

data class RealtimeWeatherEffective(
    val hours: Int?,
    val days: Int?
)
