package com.brileria.jsq.calendar.data.model

/**
 * Deep auspicious type response
 */
data class DeepAuspiciousResponse(
    val code: Int,
    val message: String?,
    val data: DeepAuspiciousData?
)
