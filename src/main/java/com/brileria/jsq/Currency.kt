/*
 * Immutable value holding one currency's name, code, rate and symbol for display.
 */
package com.brileria.jsq

data class Currency(
    val name: String,
    val code: String,
    val rate: Double,
    val symbol: String
)
