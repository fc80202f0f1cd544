package com.brileria.jsq.calendar.data.model

/**
 * 财运预测缓存数据类
 */
data class WealthFortuneCacheData(
    val cacheKey: String,               // 缓存键
    val requestJson: String,            // 请求参数JSON
    val responseJson: String,           // 响应数据JSON
    val cachedAt: Long = System.currentTimeMillis(),  // 缓存时间
    val expiresAt: Long = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000L)  // 过期时间（默认7天）
) {
    /**
     * 检查缓存是否过期
     */
    fun isExpired(): Boolean {
        // Strictly greater than, so the entry still counts as valid at exactly expiresAt. The
        // default lifetime is 7 days, which is 604,800,000 ms after cachedAt.
        return System.currentTimeMillis() > expiresAt
    }
}
