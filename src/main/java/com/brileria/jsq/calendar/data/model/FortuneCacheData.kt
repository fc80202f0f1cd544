package com.brileria.jsq.calendar.data.model

data class FortuneCacheData(
    val cacheKey: String,
    val requestJson: String,
    val responseJson: String,
    val cachedAt: Long = System.currentTimeMillis(),  // 缓存时间
    val expiresAt: Long = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000L)  // 缓存一周（7天）
) {
    /**
     * Expires only strictly after expiresAt; the default is one week later, 604,800,000 ms.
     */
    fun isExpired(): Boolean {
        return System.currentTimeMillis() > expiresAt
    }
}
