/*
 * Describes one recommended day by its date and lunar date, a score, a reason and optional
 * suitable hours.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

data class RecommendedDay(
    val date: String,
    @SerializedName("lunar_date")
    val lunarDate: String,
    val score: Int,
    val reason: String,
    @SerializedName("suitable_hours") val suitableHours: List<String>?
)
