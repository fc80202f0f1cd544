/*
 * Carries one weather alert, with every field a nullable string.
 */
package com.brileria.jsq.calendar.data.model

data class RealtimeWeatherAlert(
    val title: String?,
    val description: String?,
    val level: String?,
    val type: String?
)
