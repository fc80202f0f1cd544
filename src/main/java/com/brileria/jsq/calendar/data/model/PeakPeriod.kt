package com.brileria.jsq.calendar.data.model

/**
 * 高光期
 */
data class PeakPeriod(
    val period: String,         // 时期
    val type: String? = null,   // 类型
    val description: String,    // 描述
    val advice: String? = null  // 建议
)
