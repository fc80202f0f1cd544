package com.brileria.jsq.calendar.data.model

data class WeatherDailyData(
    val cacheKey: String,
    val cityId: String,                 // 城市ID
    val days: Int,                      // 天数
    val dailyJson: String,              // 序列化的每日天气 JSON
    val cachedAt: Long = System.currentTimeMillis(),
    val expiresAt: Long = System.currentTimeMillis() + (2 * 3600 * 1000)  // 2小时后过期
) {
    /**
     * Strict comparison: the entry is still fresh at exactly expiresAt. Defaults give two hours,
     * 7,200,000 ms after creation.
     */
    fun isExpired(): Boolean = System.currentTimeMillis() > expiresAt
}
