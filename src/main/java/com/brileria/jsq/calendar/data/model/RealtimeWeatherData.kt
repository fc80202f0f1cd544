/*
 * Holds one weather response split into current, hourly, daily, air, indices, alerts and meta
 * sections.
 */
package com.brileria.jsq.calendar.data.model

/**
 * Every section is nullable, so readers must handle any missing one.
 */
data class RealtimeWeatherData(
    val now: RealtimeWeatherNow?,
    val hourly: List<RealtimeWeatherHourly>?,
    val daily: List<RealtimeWeatherDaily>?,
    val air: RealtimeWeatherAir?,
    val indices: RealtimeWeatherIndices?,
    val alerts: List<RealtimeWeatherAlert>?,
    val meta: RealtimeWeatherMeta?,
)
