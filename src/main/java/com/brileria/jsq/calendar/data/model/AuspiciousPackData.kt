package com.brileria.jsq.calendar.data.model

/**
 * 吉日缓存数据
 */
data class AuspiciousPackData(
    val cacheKey: String,
    val cityId: String,
    val startDate: String,
    val endDate: String,
    val daysJson: String,
    val cachedAt: Long = System.currentTimeMillis(),
    val expiresAt: Long = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L  // 7天
) {
    /**
     * True only once the current time is strictly past expiresAt; with the defaults that is
     * 604,800,000 ms (7 days) after construction.
     */
    fun isExpired(): Boolean = System.currentTimeMillis() > expiresAt
}
