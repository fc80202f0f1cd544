/*
 * Pairs an event code with its display name and optional category.
 */
package com.brileria.jsq.calendar.data.model

data class EventInfo(
    val code: String,
    val name: String,
    val category: String? = null
)
