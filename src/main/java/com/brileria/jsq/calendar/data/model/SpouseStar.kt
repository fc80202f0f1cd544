package com.brileria.jsq.calendar.data.model

/**
 * 配偶星数据类
 */
data class SpouseStar(
    val element: String,      // 五行属性
    val strength: String,     // 强弱
    val description: String   // 描述
)
