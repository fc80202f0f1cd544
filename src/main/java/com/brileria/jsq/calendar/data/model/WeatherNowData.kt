package com.brileria.jsq.calendar.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 实时天气数据
 */
@Entity(tableName = "weather_now")
data class WeatherNowData(
    @PrimaryKey
    @ColumnInfo(name = "city_id")
    val cityId: String,              // 城市ID
    val temp: String,                // 温度
    val feelsLike: String,           // 体感温度
    val text: String,                // 天气状况描述
    val icon: String,                // 天气图标代码
    val windDir: String,             // 风向
    val windScale: String,           // 风力等级
    val humidity: String,            // 湿度
    val pressure: String,            // 气压
    val visibility: String,          // 能见度
    val updateTime: String,          // 更新时间
    @ColumnInfo(name = "cached_at")
    val cachedAt: Long = System.currentTimeMillis(),  // 缓存时间
    val expiresAt: Long = System.currentTimeMillis() + 30 * 60 * 1000  // 过期时间(30分钟)
) {
    /**
     * 检查缓存是否已过期
     */
    fun isExpired(): Boolean = System.currentTimeMillis() > expiresAt
}
