package com.brileria.jsq.calendar.data.model

/**
 * 配偶宫数据类
 */
data class SpousePalace(
    val element: String,      // 五行属性
    val description: String   // 描述
)
