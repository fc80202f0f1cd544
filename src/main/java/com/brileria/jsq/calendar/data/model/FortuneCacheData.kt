/*
 * Stores one request and response JSON pair as a Room row in fortune_cache, keyed by cache_key.
 */
package com.brileria.jsq.calendar.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each default timestamp reads the clock separately, so expiresAt lands about 604,800,000 ms
 * (seven days) after cachedAt.
 */
@Entity(tableName = "fortune_cache")
data class FortuneCacheData(
    @PrimaryKey
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,
    val requestJson: String,
    val responseJson: String,
    @ColumnInfo(name = "cached_at")
    val cachedAt: Long = System.currentTimeMillis(),  // 缓存时间
    val expiresAt: Long = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000L),  // 缓存一周（7天）
    @ColumnInfo(name = "last_accessed")
    val lastAccessed: Long = System.currentTimeMillis()
) {
    fun isExpired(): Boolean {
        // A row counts as expired only once the clock passes expiresAt.
        return System.currentTimeMillis() > expiresAt
    }
}
