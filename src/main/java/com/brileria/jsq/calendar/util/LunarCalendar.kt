/*
 * Thin wrapper over the lunar library: converts a Gregorian date into a LunarInfo and looks up
 * solar and lunar festival names by unpadded month-day keys such as 10-1, returning null when
 * there is none.
 */
package com.brileria.jsq.calendar.util

import com.nlf.calendar.Solar
import com.nlf.calendar.util.LunarUtil
import com.nlf.calendar.util.SolarUtil
import kotlin.math.abs

/**
 * 农历工具：公历转农历、节气与节日（由 lunar 库计算）
 */
object LunarCalendar {

    fun getLunarInfo(year: Int, month: Int, day: Int): LunarInfo {
        // Month is 1-based here, as in Solar.fromYmd, unlike java.util.Calendar.
        val lunar = Solar.fromYmd(year, month, day).lunar
        // The library marks a leap month with a negative month number, so abs gives the month and
        // the sign sets isLeapMonth. An empty solar term becomes null.
        return LunarInfo(
            lunarYear = lunar.year,
            lunarMonth = abs(lunar.month),
            lunarDay = lunar.day,
            isLeapMonth = lunar.month < 0,
            lunarMonthName = lunar.monthInChinese + "月",
            lunarDayName = lunar.dayInChinese,
            ganzhiYear = lunar.yearInGanZhi,
            ganzhiMonth = lunar.monthInGanZhi,
            ganzhiDay = lunar.dayInGanZhi,
            zodiac = lunar.yearShengXiao,
            solarTerm = lunar.jieQi.ifEmpty { null }
        )
    }

    /** 公历节日，如 10月1日 -> 国庆节 */
    fun getSolarFestival(month: Int, day: Int): String? = SolarUtil.FESTIVAL["$month-$day"]

    /** 农历节日，如 八月十五 -> 中秋节 */
    fun getLunarFestival(lunarMonth: Int, lunarDay: Int): String? = LunarUtil.FESTIVAL["$lunarMonth-$lunarDay"]
}
