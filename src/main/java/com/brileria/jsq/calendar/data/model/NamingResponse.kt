package com.brileria.jsq.calendar.data.model

/**
 * 取名响应数据类
 * @param code 响应码
 * @param message 响应消息
 * @param data 命名数据
 */
data class NamingResponse(
    val code: Int,
    val message: String?,
    val data: NamingData?
)
