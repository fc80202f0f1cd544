/*
 * Runs CalendarRepository's calls against the server that Stubs.start launches, with
 * CalendarApiClient pointed at Stubs.BACKEND_URL before each test. The plain Application is
 * configured, so the app's own Application class does not start. Each test blocks on the suspend
 * calls with runBlocking and unwraps their Result. Almanac, 宜 and eight-character values are
 * checked against the lunar library's Solar and Lunar answers. The last test points the client at
 * a path the server does not serve, to reach the repository's fixed error texts.
 */
package com.brileria.jsq

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.brileria.jsq.calendar.data.model.DeepAuspiciousRequest
import com.brileria.jsq.calendar.data.model.FortuneRequest
import com.brileria.jsq.calendar.data.model.MarriageFortuneRequest
import com.brileria.jsq.calendar.data.model.NamingRequest
import com.brileria.jsq.calendar.data.model.WealthFortuneRequest
import com.brileria.jsq.calendar.data.remote.CalendarApiClient
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import com.brileria.jsq.calendar.data.repository.fetchWeatherDaily
import com.brileria.jsq.calendar.data.repository.getCachedNaming
import com.nlf.calendar.Solar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's repository against the stand-in server of stubs/server, one job at a time. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackendTest {
    /**
     * This is a getter, so every use calls getInstance again instead of keeping the instance from
     * when the test object was made.
     */
    private val repo get() = CalendarRepository.getInstance(ApplicationProvider.getApplicationContext())

    @Before
    fun setUp() {
        // The client is initialised after the reset and after the server start, so the
        // repository's calls go to Stubs.BACKEND_URL.
        resetSingletons()
        Stubs.start()
        CalendarApiClient.init(Stubs.BACKEND_URL)
    }

    @Test
    fun calendarJobs() = runBlocking {
        val almanac = repo.getAlmanac("2024-02-10", "北京").getOrThrow()
        // 2024-02-10 is the first day of the lunar year 甲辰, so the almanac must show 正月初一.
        assertEquals("正月初一", almanac.lunarDate)
        assertEquals("甲辰", almanac.ganzhiYear)
        // The 宜 list must equal the lunar library's dayYi for the same date.
        assertEquals(Solar.fromYmd(2024, 2, 10).lunar.dayYi, almanac.suitableList)

        val pack = repo.getAuspiciousPackRaw("北京", 30).getOrThrow()
        // A 30-day request returns exactly 30 days, each dated yyyy-MM-dd.
        assertEquals(30, pack.size)
        assertTrue(pack.all { it.date.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) })
        // Any good event taken from the pack must match at least one day when filtered by name.
        val event = pack.first { it.goodEvents.isNotEmpty() }.goodEvents.first().name
        assertTrue(repo.filterAuspiciousDays("北京", event).getOrThrow().isNotEmpty())

        val deep = repo.getDeepAuspicious(DeepAuspiciousRequest("嫁娶", "2026-03-01", "2026-03-31", "北京")).getOrThrow()
        assertTrue(deep.recommendedDays.isNotEmpty())
        // ISO dates compare correctly as strings, so this range check keeps every recommended date
        // within March 2026.
        deep.recommendedDays.forEach { assertTrue(it.date in "2026-03-01".."2026-03-31") }
    }

    @Test
    fun weatherAndCityJobs() = runBlocking {
        // The current temperature only has to be plausible, between -40 and 50.
        assertTrue(repo.getWeatherNow("上海").getOrThrow().temp.toInt() in -40..50)
        assertEquals(4, repo.fetchWeatherDaily("上海", 4).getOrThrow().size)
        val realtime = repo.getRealtimeWeather("上海", hours = 24, days = 4).getOrThrow()
        assertEquals("上海", realtime.meta?.cityName)
        assertEquals(24, realtime.hourly?.size)
        assertEquals(4, realtime.daily?.size)
        // Each daily forecast must have its high at or above its low.
        assertTrue(realtime.daily!!.all { it.maxTemp!!.toInt() >= it.minTemp!!.toInt() })

        assertTrue(repo.getHotCities().getOrThrow().contains("北京"))
        // Searching 苏 returns 苏州 exactly once, and every result contains the query.
        assertEquals(listOf("苏州"), repo.searchCities("苏").getOrThrow().filter { it == "苏州" })
        assertTrue(repo.searchCities("苏").getOrThrow().all { "苏" in it })
    }

    @Test
    fun fortuneNamingWealthMarriageAndVersionJobs() = runBlocking {
        val fortune = repo.getFortune(FortuneRequest("张三", "male", "1990-05-20", "09:00", null)).getOrThrow()
        // 1990 is a year of the horse, and the answer places 20 May in 金牛座.
        assertEquals("马", fortune.zodiac)
        assertEquals("金牛座", fortune.constellation)
        // The bazi string starts with the year pillar the lunar library computes for that birth
        // moment.
        assertEquals(Solar.fromYmdHms(1990, 5, 20, 9, 0, 0).lunar.eightChar.year, fortune.baZi.take(2))

        // Ten names are requested; each must start with the surname 李 and have a stroke count
        // above zero.
        val names = repo.getCachedNaming(NamingRequest("李", "female", "2020-01-01", null, "modern", 10)).getOrThrow()
        assertEquals(10, names.names.size)
        assertTrue(names.names.all { it.name.startsWith("李") && it.strokes > 0 })

        val wealth = repo.getWealthFortune(WealthFortuneRequest("王五", "male", "1985-03-15", "13:00", null)).getOrThrow()
        assertTrue(wealth.wealthScore in 0..100)
        val marriage = repo.getMarriageFortune(
            MarriageFortuneRequest("甲", "1990-01-01", null, "乙", "1992-02-02", "11:00")
        ).getOrThrow()
        assertTrue(marriage.marriageScore in 0..100)

        // Version code 100 is behind the server's latest and 113 is not, so the latest is at most
        // 113.
        assertTrue(repo.checkVersion(100, "1.0.0").getOrThrow().latestVersionCode > 100)
        assertFalse(repo.checkVersion(113, "1.1.3").getOrThrow().latestVersionCode > 113)
    }

    @Test
    fun errorPathsShowTheFixedTextOrTheServersMessage() = runBlocking {
        // a bad request gets the server's message (non-zero code)
        val bad = repo.getFortune(FortuneRequest("张三", "male", "1990-13-45", null, null))
        // Month 13 and day 45 are rejected by the server, and its own message reaches the failed
        // Result.
        assertTrue(bad.exceptionOrNull()!!.message!!.startsWith("Invalid date"))

        // an address without the endpoints: HTTP 404 gives the fixed "not deployed" texts
        CalendarApiClient.init("http://127.0.0.1:${Stubs.PORT}/missing/")
        // With the client re-initialised on a path the server does not serve, each call gets HTTP
        // 404, and the repository turns that into fixed texts naming each API.
        val wealth = repo.getWealthFortune(WealthFortuneRequest("王五", "male", "1985-03-15", null, null))
        assertTrue(wealth.exceptionOrNull()!!.message!!.contains("一生财运API"))
        val marriage = repo.getMarriageFortune(MarriageFortuneRequest("甲", "1990-01-01", null, "乙", "1992-02-02", null))
        assertTrue(marriage.exceptionOrNull()!!.message!!.contains("八字合婚API"))
    }
}
