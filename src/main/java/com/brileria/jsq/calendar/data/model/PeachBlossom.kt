/*
 * Pairs a required strength label with a required description; neither can be null.
 */
package com.brileria.jsq.calendar.data.model

data class PeachBlossom(
    val strength: String,
    val description: String
)
