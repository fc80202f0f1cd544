/*
 * Holds a compatibility score, which defaults to zero, with an optional description.
 */
package com.brileria.jsq.calendar.data.model

data class PalaceCompatibility(
    val score: Int = 0,
    val description: String?
)
