/*
 * Holds a compatibility score, zero when omitted, and an optional description.
 */
package com.brileria.jsq.calendar.data.model

data class ElementCompatibility(
    val score: Int = 0,
    val description: String?
)
