package com.brileria.jsq.calendar.data.model

/**
 * 黄历接口返回的数据（v1/almanac/day）
 */
data class AlmanacApiData(
    val date: String,
    val lunarDate: String,
    val lunarMonth: String,
    val lunarDay: String,
    val zodiac: String,
    val ganzhi: String,
    val ganzhiYear: String,
    val ganzhiMonth: String,
    val ganzhiDay: String,
    val solarTerm: String?,
    val festival: String?,
    val suitable: List<String>?,
    val avoid: List<String>?,
    val spiritGod: String?,
    val evilGod: String?,
    val chong: String?,
    val sha: String?
)
