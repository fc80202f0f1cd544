/*
 * Robolectric tests that drive the calendar and almanac screens against a configured backend and
 * check what they display. Each test first calls startAppWithBackend, which sets the backend URL
 * preference and re-runs the application's onCreate. Screens are reached by clicking a button on
 * CalendarEntryActivity and then building whatever activity it started, using follow. waitUntil
 * repeatedly runs the main looper until background loads have filled the views. The last test runs
 * its own local HttpServer. That server holds back pack requests on a semaphore, so the test can
 * check that an answer arriving late does not overwrite the day chosen in the meantime.
 */
package com.brileria.jsq

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brileria.jsq.calendar.data.local.CalendarDatabase
import com.brileria.jsq.calendar.data.remote.CalendarApiClient
import com.brileria.jsq.calendar.ui.AlmanacActivity
import com.brileria.jsq.calendar.ui.CalendarActivity
import com.google.gson.Gson
import com.nlf.calendar.Solar
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.Calendar
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarScreensTest {

    /**
     * Builds the entry activity through its full lifecycle and clicks the given button, so that
     * follow can then pick up the activity that click started.
     */
    private fun entry(button: Int): CalendarEntryActivity =
        Robolectric.buildActivity(CalendarEntryActivity::class.java).setup().get()
            .also { it.findViewById<View>(button).performClick() }

    /**
     * Defined on View rather than Activity so it can be used on a window's decorView and on list
     * item views.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun calendarShowsTodayLunarDaysFestivalsAndOpensTheAlmanacOfTheChosenDay() {
        startAppWithBackend()
        val screen = follow(entry(R.id.buttonCalendar), CalendarActivity::class.java)
        val root = screen.window.decorView
        val grid = screen.findViewById<RecyclerView>(R.id.rvCalendar)

        // today is selected, and its weather comes from the server
        val now = Calendar.getInstance()
        // Today's cell is the first grid item whose texts contain the day-of-month number; white
        // text on that cell marks it as selected.
        val today = grid.item(now.get(Calendar.DAY_OF_MONTH).toString()).findViewById<TextView>(R.id.tvDay)
        assertEquals(0xFFFFFFFF.toInt(), today.currentTextColor)
        assertEquals("${now.get(Calendar.YEAR)}年${now.get(Calendar.MONTH) + 1}月${now.get(Calendar.DAY_OF_MONTH)}日",
            root.text(R.id.tvSolarDate))
        // The expected temperature is fetched straight from the same stub server, so the test
        // never hardcodes a weather value.
        val weather = stubData("v1/weather/now", mapOf("cityId" to "北京")).asJsonObject
        waitUntil("today's weather") { screen.findViewById<View>(R.id.cardWeather).visibility == View.VISIBLE }
        assertEquals("${weather["temp"].asString}°", root.text(R.id.tvWeatherTemp))

        // back (or forward) month by month to October 2025
        val months = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) - (2025 * 12 + 9)
        repeat(abs(months)) {
            screen.findViewById<View>(if (months > 0) R.id.btnPrevMonth else R.id.btnNextMonth).performClick()
        }
        assertEquals("2025年10月", root.text(R.id.tvCurrentMonth))
        // Each day cell shows its number followed by a single label, and these four cells cover a
        // festival, a festival in place of the lunar day, a plain lunar day and a solar term.
        assertEquals(listOf("1", "国庆节"), grid.item("1").texts())
        assertEquals(listOf("6", "中秋节"), grid.item("6").texts())
        assertEquals(listOf("7", "十六"), grid.item("7").texts())
        assertEquals(listOf("8", "寒露"), grid.item("8").texts())

        // The almanac for the clicked day loads asynchronously, so the test waits for it. The
        // calendar card shows only the first eight 宜 items, joined by two spaces.
        grid.item("6").performClick()
        val lunar = Solar.fromYmd(2025, 10, 6).lunar
        waitUntil("the almanac of 2025-10-06") { root.text(R.id.tvSuitable) == lunar.dayYi.take(8).joinToString("  ") }
        assertEquals("2025年10月6日", root.text(R.id.tvSolarDate))
        assertEquals("八月十五 (蛇年)", root.text(R.id.tvLunarDate))
        assertEquals("${lunar.yearInGanZhi}年 ${lunar.monthInGanZhi}月 ${lunar.dayInGanZhi}日", root.text(R.id.tvGanzhi))
        assertEquals("中秋节", root.text(R.id.tvFestival))
        assertEquals(lunar.dayJi.take(8).joinToString("  "), root.text(R.id.tvAvoid))
        // The weather card is hidden once the selected day is not today.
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
        // "农历--" is the placeholder shown until today's almanac has loaded.
        waitUntil("today's almanac") { root.text(R.id.tvLunarDate) != "农历--" }

        screen.findViewById<View>(R.id.layoutDatePicker).performClick()
        // pickDate takes a one-based month and subtracts one for DatePicker.updateDate.
        pickDate(2024, 2, 10)
        val lunar = Solar.fromYmd(2024, 2, 10).lunar
        val yi = lunar.dayYi.joinToString("  ")
        // Unlike the calendar card, the almanac screen lists every 宜 item.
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
        // The previous day, 2024-02-09, was never loaded, so its fetch fails and it shows "--".
        waitUntil("the failed day") { root.text(R.id.tvSuitable) == "--" }
        assertEquals("农历--", root.text(R.id.tvLunarDate))
        screen.findViewById<View>(R.id.btnNextDay).performClick()
        // Going back to 2024-02-10 shows the full almanac again, with no backend, because it comes
        // from the local database.
        waitUntil("the cached day") { root.text(R.id.tvSuitable) == yi }
        assertEquals("农历正月初一", root.text(R.id.tvLunarDate))
    }

    @Test
    fun aPackAnsweredLateLeavesTheDayChosenSince() {
        // The almanac fails, so a day falls back to the auspicious pack, which the server holds
        // until released; it has 嫁娶 for today and for 2024-02-10.
        val held = Semaphore(0)
        val weatherAsked = AtomicInteger()
        val pack = Gson().toJson(mapOf("code" to 0, "data" to mapOf("items" to
            listOf(LocalDate.now().toString(), "2024-02-10").map { mapOf("date" to it,
                "goodEvents" to listOf(mapOf("code" to "c", "name" to "嫁娶")), "badEvents" to emptyList<Any>()) })))
        // Port 0 picks a free port. The cached thread pool keeps a pack handler that is blocked
        // from stalling other requests, such as the weather request.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/") { ex ->
                val isPack = ex.requestURI.path.endsWith("auspicious/pack")
                if (isPack) held.acquire()
                if (ex.requestURI.path.endsWith("weather/now")) weatherAsked.incrementAndGet()
                // Every endpoint other than the pack answers code 1, so almanac requests fail and
                // loads fall back to the pack.
                val body = (if (isPack) pack else """{"code":1,"message":"无"}""").toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        val app = startAppWithBackend("http://127.0.0.1:${server.address.port}/calc-api/")

        // calendar: another day is picked while today's pack is held; today's load asks for the
        // weather right after its pack
        val screen = Robolectric.buildActivity(CalendarActivity::class.java, Intent().putExtra("cityId", "上海")).setup().get()
        val root = screen.window.decorView
        // hasQueuedThreads turns true once a handler is blocked in acquire, which means today's
        // pack request has arrived.
        waitUntil("today's pack asked for") { held.hasQueuedThreads() }
        // Picks any day other than today: 1, or 2 when today is the 1st.
        val other = if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1) "2" else "1"
        screen.findViewById<RecyclerView>(R.id.rvCalendar).item(other).performClick()
        waitUntil("the failed day $other") { root.text(R.id.tvSuitable) == "--" }
        // Releasing lets today's pack answer, with 嫁娶 for today. The weather count reaching 1
        // shows today's load has finished, and tvSuitable must still show the other day's "--".
        held.release()
        waitUntil("today's weather asked for") { weatherAsked.get() == 1 }
        assertEquals("--", root.text(R.id.tvSuitable))

        // almanac: the next day is shown while the pack for 2024-02-10 is held
        val almanac = Robolectric.buildActivity(AlmanacActivity::class.java, Intent().putExtra("date", "2024-02-10")).setup().get()
        val page = almanac.window.decorView
        waitUntil("the pack for 2024-02-10 asked for") { held.hasQueuedThreads() }
        almanac.findViewById<View>(R.id.btnNextDay).performClick()
        waitUntil("the failed 2024-02-11") { page.text(R.id.tvSuitable) == "--" }
        held.release()
        // the pack is stored just before the earlier load resumes on the main thread
        val dao = CalendarDatabase.getInstance(app).calendarDao()
        waitUntil("the held pack stored") { runBlocking { dao.getAuspiciousPack("pack_北京_90") } != null }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2024年2月11日", page.text(R.id.tvDate))
        assertEquals("--", page.text(R.id.tvSuitable))
        // Stops the server with no delay for exchanges still open.
        server.stop(0)
    }
}
