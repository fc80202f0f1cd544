/*
 * Room row caching one city's serialized daily weather for a given day count under cache_key, with
 * a default lifetime of two hours.
 */
package com.brileria.jsq.calendar.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "weather_daily")
data class WeatherDailyData(
    @PrimaryKey
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,
    val cityId: String,                 // 城市ID
    val days: Int,                      // 天数
    val dailyJson: String,              // 序列化的每日天气 JSON
    @ColumnInfo(name = "cached_at")
    val cachedAt: Long = System.currentTimeMillis(),
    val expiresAt: Long = System.currentTimeMillis() + (2 * 3600 * 1000)  // 2小时后过期
) {
    /**
     * By default expiresAt is 2 * 3600 * 1000 = 7,200,000 ms after construction, and a row counts
     * as expired only once the clock is strictly past that instant.
     */
    fun isExpired(): Boolean = System.currentTimeMillis() > expiresAt
}
