/*
 * Holds one calendar cell's date and labels, where a day of zero or less marks an empty cell whose
 * dateString is empty.
 */
package com.brileria.jsq.calendar.ui.adapter

/**
 * 日历日期数据
 */
data class CalendarDay(
    val year: Int,
    val month: Int,
    val day: Int,
    val lunarDay: String? = null,
    val festival: String? = null,
    val solarTerm: String? = null,
    val isToday: Boolean = false
) {
    /** yyyy-MM-dd 格式；day 不大于 0 时为空串 */
    val dateString: String
        get() = if (day > 0) {
            String.format("%04d-%02d-%02d", year, month, day)
        } else {
            ""
        }
}
