package com.brileria.jsq

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brileria.jsq.calendar.data.remote.CalendarApiClient
import com.brileria.jsq.calendar.ui.AlmanacActivity
import com.brileria.jsq.calendar.ui.CalendarActivity
import com.nlf.calendar.Solar
import java.util.Calendar
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarScreensTest {

    private fun entry(button: Int): CalendarEntryActivity =
        Robolectric.buildActivity(CalendarEntryActivity::class.java).setup().get()
            .also { it.findViewById<View>(button).performClick() }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun calendarShowsTodayLunarDaysFestivalsAndOpensTheAlmanacOfTheChosenDay() {
        startAppWithBackend()
        val screen = follow(entry(R.id.buttonCalendar), CalendarActivity::class.java)
        val root = screen.window.decorView
        val grid = screen.findViewById<RecyclerView>(R.id.rvCalendar)

        // today is selected, and its weather comes from the server
        val now = Calendar.getInstance()
        val today = grid.item(now.get(Calendar.DAY_OF_MONTH).toString()).findViewById<TextView>(R.id.tvDay)
        assertEquals(0xFFFFFFFF.toInt(), today.currentTextColor)
        assertEquals("${now.get(Calendar.YEAR)}年${now.get(Calendar.MONTH) + 1}月${now.get(Calendar.DAY_OF_MONTH)}日",
            root.text(R.id.tvSolarDate))
        val weather = stubData("v1/weather/now", mapOf("cityId" to "北京")).asJsonObject
        waitUntil("today's weather") { screen.findViewById<View>(R.id.cardWeather).visibility == View.VISIBLE }
        assertEquals("${weather["temp"].asString}°", root.text(R.id.tvWeatherTemp))

        // back (or forward) month by month to October 2025
        val months = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) - (2025 * 12 + 9)
        repeat(abs(months)) {
            screen.findViewById<View>(if (months > 0) R.id.btnPrevMonth else R.id.btnNextMonth).performClick()
        }
        assertEquals("2025年10月", root.text(R.id.tvCurrentMonth))
        assertEquals(listOf("1", "国庆节"), grid.item("1").texts())
        assertEquals(listOf("6", "中秋节"), grid.item("6").texts())
        assertEquals(listOf("7", "十六"), grid.item("7").texts())
        assertEquals(listOf("8", "寒露"), grid.item("8").texts())

        grid.item("6").performClick()
        val lunar = Solar.fromYmd(2025, 10, 6).lunar
        waitUntil("the almanac of 2025-10-06") { root.text(R.id.tvSuitable) == lunar.dayYi.take(8).joinToString("  ") }
        assertEquals("2025年10月6日", root.text(R.id.tvSolarDate))
        assertEquals("八月十五 (蛇年)", root.text(R.id.tvLunarDate))
        assertEquals("${lunar.yearInGanZhi}年 ${lunar.monthInGanZhi}月 ${lunar.dayInGanZhi}日", root.text(R.id.tvGanzhi))
        assertEquals("中秋节", root.text(R.id.tvFestival))
        assertEquals(lunar.dayJi.take(8).joinToString("  "), root.text(R.id.tvAvoid))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cardWeather).visibility)

        screen.findViewById<View>(R.id.cardAlmanac).performClick()
        val almanac = follow(screen, AlmanacActivity::class.java)
        assertEquals("2025年10月6日", almanac.window.decorView.text(R.id.tvDate))
    }

    @Test
    fun almanacShowsThePickedDayAndServesADaySeenBeforeFromRoom() {
        startAppWithBackend()
        val screen = follow(entry(R.id.buttonAlmanac), AlmanacActivity::class.java)
        val root = screen.window.decorView
        waitUntil("today's almanac") { root.text(R.id.tvLunarDate) != "农历--" }

        screen.findViewById<View>(R.id.layoutDatePicker).performClick()
        pickDate(2024, 2, 10)
        val lunar = Solar.fromYmd(2024, 2, 10).lunar
        val yi = lunar.dayYi.joinToString("  ")
        waitUntil("the almanac of 2024-02-10") { root.text(R.id.tvSuitable) == yi }
        assertEquals("2024年2月10日", root.text(R.id.tvDate))
        assertEquals("农历正月初一", root.text(R.id.tvLunarDate))
        assertEquals(listOf(lunar.yearInGanZhi, lunar.monthInGanZhi, lunar.dayInGanZhi),
            listOf(root.text(R.id.tvGanzhiYear), root.text(R.id.tvGanzhiMonth), root.text(R.id.tvGanzhiDay)))
        assertEquals("龙年", root.text(R.id.tvZodiac))
        assertEquals(lunar.dayJi.joinToString("  "), root.text(R.id.tvAvoid))
        assertEquals("冲" + lunar.dayChongDesc, root.text(R.id.tvChong))
        assertEquals("煞" + lunar.daySha, root.text(R.id.tvSha))
        assertEquals(lunar.dayJiShen.joinToString(" "), root.text(R.id.tvSpiritGod))
        assertEquals(lunar.dayXiongSha.joinToString(" "), root.text(R.id.tvEvilGod))

        // with the backend gone, an unseen day has nothing, the day seen before comes from Room
        CalendarApiClient.init(FixedJsonServer().use { it.baseUrl })
        screen.findViewById<View>(R.id.btnPrevDay).performClick()
        waitUntil("the failed day") { root.text(R.id.tvSuitable) == "--" }
        assertEquals("农历--", root.text(R.id.tvLunarDate))
        screen.findViewById<View>(R.id.btnNextDay).performClick()
        waitUntil("the cached day") { root.text(R.id.tvSuitable) == yi }
        assertEquals("农历正月初一", root.text(R.id.tvLunarDate))
    }
}
