/*
 * Room row in wealth_fortune_cache, keyed by cache_key, that stores a request JSON with its
 * response JSON. If not given, the timestamps are read from the clock when the object is built,
 * and expiresAt falls 604,800,000 ms (seven days) later.
 */
package com.brileria.jsq.calendar.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 财运预测缓存数据类
 */
@Entity(tableName = "wealth_fortune_cache")
data class WealthFortuneCacheData(
    @PrimaryKey
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,               // 缓存键
    val requestJson: String,            // 请求参数JSON
    val responseJson: String,           // 响应数据JSON
    @ColumnInfo(name = "cached_at")
    val cachedAt: Long = System.currentTimeMillis(),  // 缓存时间
    val expiresAt: Long = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000L),  // 过期时间（默认7天）
    @ColumnInfo(name = "last_accessed")
    val lastAccessed: Long = System.currentTimeMillis()
) {
    /**
     * 检查缓存是否过期
     */
    fun isExpired(): Boolean {
        // The comparison is strict, so a row still counts as valid at exactly expiresAt.
        return System.currentTimeMillis() > expiresAt
    }
}
