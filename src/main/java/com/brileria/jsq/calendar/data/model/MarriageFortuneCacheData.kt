/*
 * Stores one cached marriage-fortune request and response as JSON strings, keyed by cache_key,
 * with epoch-millisecond timestamps. By default an entry expires 604,800,000 ms (seven days) after
 * creation.
 */
package com.brileria.jsq.calendar.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 姻缘测算缓存数据
 */
@Entity(tableName = "marriage_fortune_cache")
data class MarriageFortuneCacheData(
    @PrimaryKey
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,
    val requestJson: String,
    val responseJson: String,
    @ColumnInfo(name = "cached_at")
    val cachedAt: Long = System.currentTimeMillis(),
    val expiresAt: Long = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000),  // 7天过期
    @ColumnInfo(name = "last_accessed")
    val lastAccessed: Long = System.currentTimeMillis()
) {
    /**
     * The check is strict, so an entry still counts as valid at exactly expiresAt.
     */
    fun isExpired(): Boolean = System.currentTimeMillis() > expiresAt
}
