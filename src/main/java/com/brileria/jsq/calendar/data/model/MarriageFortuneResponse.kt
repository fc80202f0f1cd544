package com.brileria.jsq.calendar.data.model

/**
 * 姻缘测算响应
 */
data class MarriageFortuneResponse(
    val code: Int,
    val message: String?,
    val cached: Boolean?,
    val data: MarriageFortuneData?
)
