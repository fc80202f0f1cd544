package com.brileria.jsq

/**
 * 计算历史记录（以 JSON 保存在 SharedPreferences）
 */
data class HistoryItem(
    val expression: String,
    val result: String,
    val timestamp: Long = System.currentTimeMillis()
)
