/*
 * Carries metadata for a realtime weather result as parsed by Gson: city, timezone, update time, a
 * provider for each data section, and nested request, effective and capability objects.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only updateTime accepts either key spelling; the other unannotated keys must match the property
 * names exactly.
 */
data class RealtimeWeatherMeta(
    val cityId: String?,
    val cityName: String?,
    val timezone: String?,
    @SerializedName(value = "update_time", alternate = ["updateTime"])
    val updateTime: String?,
    @SerializedName("provider_now") val providerNow: String?,
    @SerializedName("provider_hourly") val providerHourly: String?,
    @SerializedName("provider_daily") val providerDaily: String?,
    @SerializedName("provider_air") val providerAir: String?,
    @SerializedName("provider_indices") val providerIndices: String?,
    @SerializedName("provider_alerts") val providerAlerts: String?,
    val requested: RealtimeWeatherRequested?,
    val effective: RealtimeWeatherEffective?,
    val capabilities: RealtimeWeatherCapabilities?
)
