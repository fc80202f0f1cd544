/*
 * Lists the good and the bad events for one date in the pack.
 */
package com.brileria.jsq.calendar.data.model

data class AuspiciousPackItem(
    val date: String,
    val goodEvents: List<EventInfo>,
    val badEvents: List<EventInfo>
)
