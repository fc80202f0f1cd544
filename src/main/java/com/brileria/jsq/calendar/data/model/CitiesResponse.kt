package com.brileria.jsq.calendar.data.model

/**
 * 城市列表API响应
 */
data class CitiesResponse(
    val code: Int,
    val message: String?,
    val data: CitiesData?
)
