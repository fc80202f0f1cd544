package com.brileria.jsq.calendar.data.model

/**
 * API响应模型 - 万年历数据
 */
data class AlmanacResponse(
    val code: Int,
    val message: String?,
    val data: AlmanacApiData?
)
