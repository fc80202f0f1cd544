package com.brileria.jsq.calendar.util

/**
 * 农历日期信息
 */
data class LunarInfo(
    val lunarYear: Int,
    val lunarMonth: Int,
    val lunarDay: Int,
    val isLeapMonth: Boolean,
    val lunarMonthName: String,  // 如"正月"、"十二月"
    val lunarDayName: String,    // 如"初一"、"廿二"
    val ganzhiYear: String,      // 干支年，如"甲戌年"
    val ganzhiMonth: String,     // 干支月，如"丁卯月"
    val ganzhiDay: String,       // 干支日，如"戊午日"
    val zodiac: String,          // 生肖，如"狗"
    val solarTerm: String?       // 节气，如"立春"，可能为null
)
