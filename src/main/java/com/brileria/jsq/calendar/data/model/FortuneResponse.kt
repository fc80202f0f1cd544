package com.brileria.jsq.calendar.data.model

// 八字算命 API 响应模型
data class FortuneResponse(
    val code: Int,
    val message: String?,
    val data: FortuneData?
)
