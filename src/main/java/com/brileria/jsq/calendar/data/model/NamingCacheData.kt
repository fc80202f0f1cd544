/*
 * Room entity for the naming_cache table that stores request and response JSON under a string key;
 * timestamps default to construction time, and expiry defaults to 24 hours (86,400,000 ms) later.
 */
package com.brileria.jsq.calendar.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 起名缓存数据实体
 */
@Entity(tableName = "naming_cache")
data class NamingCacheData(
    @PrimaryKey
    @ColumnInfo(name = "cache_key")
    val cacheKey: String, // 缓存键
    val requestJson: String, // 请求数据JSON
    val responseJson: String, // 响应数据JSON
    @ColumnInfo(name = "cached_at")
    val cachedAt: Long = System.currentTimeMillis(), // 缓存时间
    val expiresAt: Long = System.currentTimeMillis() + 24 * 60 * 60 * 1000,  // 过期时间（默认24小时）
    @ColumnInfo(name = "last_accessed")
    val lastAccessed: Long = System.currentTimeMillis()
) {
    /**
     * Returns true only once the current time is strictly past expiresAt, so at exactly expiresAt
     * the entry still counts as valid.
     */
    fun isExpired(): Boolean {
        return System.currentTimeMillis() > expiresAt
    }
}
