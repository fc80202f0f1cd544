/*
 * A Room row that caches day data as a JSON string under its cache_key. By default, cachedAt and
 * lastAccessed take the creation time, and expiresAt is seven days after creation.
 */
package com.brileria.jsq.calendar.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 吉日缓存数据
 */
@Entity(tableName = "auspicious_pack")
data class AuspiciousPackData(
    @PrimaryKey
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,
    val cityId: String,
    val startDate: String,
    val endDate: String,
    val daysJson: String,
    @ColumnInfo(name = "cached_at")
    val cachedAt: Long = System.currentTimeMillis(),
    val expiresAt: Long = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L,  // 7天
    @ColumnInfo(name = "last_accessed")
    val lastAccessed: Long = System.currentTimeMillis()
) {
    /**
     * Only a time strictly past expiresAt counts as expired, so the exact expiry millisecond still
     * counts as valid.
     */
    fun isExpired(): Boolean = System.currentTimeMillis() > expiresAt
}
