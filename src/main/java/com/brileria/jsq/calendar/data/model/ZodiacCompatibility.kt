package com.brileria.jsq.calendar.data.model

/**
 * 生肖相合/相冲
 */
data class ZodiacCompatibility(
    val relationship: String?,  // 相合/相冲
    val description: String?    // 说明
)
