/*
 * Wealth fortune reply with a status code, optional message, cached flag and payload.
 */
package com.brileria.jsq.calendar.data.model

data class WealthFortuneResponse(
    val code: Int,
    val message: String?,
    val cached: Boolean?,
    val data: WealthFortuneData?
)
