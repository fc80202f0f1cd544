/*
 * Holds one nullable flag for each weather section; a missing key stays null, not false.
 */
package com.brileria.jsq.calendar.data.model

data class RealtimeWeatherCapabilities(
    val now: Boolean?,
    val daily: Boolean?,
    val hourly: Boolean?,
    val air: Boolean?,
    val indices: Boolean?,
    val alerts: Boolean?
)
