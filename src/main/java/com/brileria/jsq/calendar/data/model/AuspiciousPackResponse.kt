package com.brileria.jsq.calendar.data.model

/**
 * 吉日包API响应
 */
data class AuspiciousPackResponse(
    val code: Int,
    val message: String?,
    val data: AuspiciousPackApiData?
)
