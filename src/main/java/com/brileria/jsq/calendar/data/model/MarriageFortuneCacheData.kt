package com.brileria.jsq.calendar.data.model

/**
 * 姻缘测算缓存数据
 */
data class MarriageFortuneCacheData(
    val cacheKey: String,
    val requestJson: String,
    val responseJson: String,
    val cachedAt: Long = System.currentTimeMillis(),
    val expiresAt: Long = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000) // 7天过期
) {
    /**
     * Strictly greater: an entry whose expiresAt equals the current millisecond still counts as
     * valid.
     */
    fun isExpired(): Boolean = System.currentTimeMillis() > expiresAt
}
