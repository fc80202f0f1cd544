/*
 * Stores one day's almanac for a date and city as a Room row whose key defaults to the date and
 * city ID joined by an underscore. Timestamps default to creation time and expiry to 30 days
 * (2,592,000,000 ms) later, which isExpired checks against the clock. The suitable and avoid
 * fields hold comma-joined items that the two list properties split on read.
 */
package com.brileria.jsq.calendar.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 万年历数据模型 - 完整日历数据
 * 包含公历、农历、天干地支、宜忌事项等全部信息
 */
@Entity(tableName = "almanac")
data class AlmanacData(
    @ColumnInfo(name = "date_str")
    val date: String,                    // 日期
    @ColumnInfo(name = "city_id")
    val cityId: String,                  // 城市ID
    val lunarDate: String,               // 农历日期，如 "正月初一"
    val lunarMonth: String,              // 农历月份，如 "正月"
    val lunarDay: String,                // 农历日期，如 "初一"
    val zodiac: String,                  // 生肖
    val ganzhi: String,                  // 干支日期，如 "甲午年甲辰月丙午日"
    val ganzhiYear: String,              // 年干支，如 "甲午"
    val ganzhiMonth: String,             // 月干支，如 "甲辰月"
    val ganzhiDay: String,               // 日干支，如 "丙午日"
    val solarTerm: String?,              // 节气，如 "立春"
    val festival: String?,               // 节日，如 "端午节"
    val suitable: String,                // 宜做的事（逗号分隔）
    val avoid: String,                   // 忌做的事（逗号分隔）
    @ColumnInfo(name = "fpiritGod") val spiritGod: String?, // 吉神宜趋
    val evilGod: String?,                // 凶神宜忌
    val chong: String?,                  // 冲煞
    val sha: String?,                    // 煞方
    @ColumnInfo(name = "cached_at")
    val cachedAt: Long = System.currentTimeMillis(),
    val expiresAt: Long = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000,
    @PrimaryKey
    @ColumnInfo(name = "cache_key")
    val cacheKey: String = "${date}_$cityId",
    @ColumnInfo(name = "last_accessed")
    val lastAccessed: Long = System.currentTimeMillis()
) {
    /**
     * 获取宜做事项列表
     */
    val suitableList: List<String> get() {
        // Splitting "嫁娶,,出行" gives three parts, and the blank middle one is dropped, so an empty
        // string yields an empty list. Items are not trimmed, so " 出行" keeps its leading space.
        return suitable.split(",").filter { it.isNotBlank() }
    }

    /**
     * 获取忌做事项列表
     */
    val avoidList: List<String> get() {
        // Same splitting and blank-dropping rule as suitableList.
        return avoid.split(",").filter { it.isNotBlank() }
    }

    fun isExpired(): Boolean {
        // The comparison is strictly greater, so a row still counts as valid at exactly expiresAt.
        return System.currentTimeMillis() > expiresAt
    }
}
