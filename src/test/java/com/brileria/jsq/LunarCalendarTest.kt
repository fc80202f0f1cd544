/*
 * Checks LunarCalendar against known dates: the 2024 Spring Festival, the 2025 Mid-Autumn
 * Festival, a solar festival and its next day, the leap second month of 2023, and 清明, which is
 * reported only on its own day.
 */
package com.brileria.jsq

import com.brileria.jsq.calendar.util.LunarCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LunarCalendarTest {
    @Test
    fun knownDatesFestivalsAndLeapMonths() {
        // 2024-02-10 must be 正月初一 of 甲辰, the 龙 year, which is also 春节.
        val newYear = LunarCalendar.getLunarInfo(2024, 2, 10)
        assertEquals(1, newYear.lunarMonth)
        assertEquals(1, newYear.lunarDay)
        assertEquals("正月", newYear.lunarMonthName)
        assertEquals("初一", newYear.lunarDayName)
        assertEquals("甲辰", newYear.ganzhiYear)
        assertEquals("龙", newYear.zodiac)
        assertEquals("春节", LunarCalendar.getLunarFestival(newYear.lunarMonth, newYear.lunarDay))

        val midAutumn = LunarCalendar.getLunarInfo(2025, 10, 6)
        assertEquals("中秋节", LunarCalendar.getLunarFestival(midAutumn.lunarMonth, midAutumn.lunarDay))
        assertEquals("国庆节", LunarCalendar.getSolarFestival(10, 1))
        assertNull(LunarCalendar.getSolarFestival(10, 2))

        // 2023 had a leap second month: 2023-03-22 is 闰二月初一
        val leap = LunarCalendar.getLunarInfo(2023, 3, 22)
        assertTrue(leap.isLeapMonth)
        assertEquals(2, leap.lunarMonth)
        assertEquals("闰二月", leap.lunarMonthName)
        // A date a month before the leap month began is not flagged as leap.
        assertFalse(LunarCalendar.getLunarInfo(2023, 2, 20).isLeapMonth)

        assertEquals("清明", LunarCalendar.getLunarInfo(2024, 4, 4).solarTerm)
        // solarTerm is null on the day after the term.
        assertNull(LunarCalendar.getLunarInfo(2024, 4, 5).solarTerm)
    }
}
