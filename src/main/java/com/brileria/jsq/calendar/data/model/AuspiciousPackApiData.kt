/*
 * Holds one city's auspicious pack as returned by the API: day count, optional generation time and
 * per-day items.
 */
package com.brileria.jsq.calendar.data.model

data class AuspiciousPackApiData(
    val cityId: String,
    val days: Int,
    val generatedAt: String?,
    val items: List<AuspiciousPackItem>
)
