/*
 * Checks the calendar data layer with Room under Robolectric: first the DAO's row limit and expiry
 * cleanup, then how CalendarRepository chooses between a cached almanac row and a request to a
 * local JSON server. Each test first calls resetSingletons(). The context and dao getters look up
 * the application and database each time they are used, so they see whatever that reset leaves.
 * The almanac helper builds one fixed 北京 row and varies only date, yi, ji and lastAccessed.
 */
package com.brileria.jsq

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.brileria.jsq.calendar.data.local.CalendarDatabase
import com.brileria.jsq.calendar.data.model.AlmanacData
import com.brileria.jsq.calendar.data.model.FortuneCacheData
import com.brileria.jsq.calendar.data.model.WeatherNowData
import com.brileria.jsq.calendar.data.remote.CalendarApiClient
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataLayerTest {
    private val context get() = ApplicationProvider.getApplicationContext<Application>()
    private val dao get() = CalendarDatabase.getInstance(context).calendarDao()
    /**
     * Read once per test instance; every timestamp below is an offset from it.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() = resetSingletons()

    private fun almanac(date: String, yi: String, ji: String, lastAccessed: Long = now) = AlmanacData(
        date, "北京", "正月初一", "正月", "初一", "马", "丙午年庚寅月己巳日", "丙午", "庚寅", "己巳",
        null, "春节", yi, ji, null, null, null, null, lastAccessed = lastAccessed
    )

    @Test
    fun roomEvictsOldestBeyondLimitAndCleansExpiredRows() = runBlocking {
        // lastAccessed runs from now-9_999 for k1 up to now-9_996 for k4, so k1 is the least
        // recently used row and k4 the most recent.
        for (i in 1..4) dao.insertFortune(FortuneCacheData("k$i", "{}", "{}", lastAccessed = now - 10_000 + i))
        // With a limit of 2, the two oldest rows by lastAccessed (k1, k2) are expected to go and
        // k3, k4 to stay.
        dao.enforceFortuneLimit(2)
        assertEquals(2, dao.getFortuneCount())
        assertNull(dao.getFortune("k1"))
        assertNull(dao.getFortune("k2"))
        assertNotNull(dao.getFortune("k4"))

        // 31 × 86,400,000 ms is 31 days back; cleanup must drop this row but keep the one accessed
        // now.
        dao.insertAlmanac(almanac("2026-01-01", "嫁娶", "动土", lastAccessed = now - 31L * 86_400_000))
        dao.insertAlmanac(almanac("2026-01-02", "嫁娶", "动土"))
        // cachedAt is two hours back (2 × 3,600,000 ms); cleanup must remove this weather row.
        dao.insertWeatherNow(WeatherNowData("北京", "1", "0", "晴", "100", "北", "3", "40", "1000", "10", "t", cachedAt = now - 2 * 3_600_000))
        dao.cleanupExpiredData()
        assertNull(dao.getAlmanac("2026-01-01", "北京"))
        assertNotNull(dao.getAlmanac("2026-01-02", "北京"))
        assertNull(dao.getWeatherNow("北京"))
    }

    @Test
    fun almanacCacheRulesOfTheRepository() = runBlocking {
        val answer = """{"code":0,"message":"ok","data":{"date":"2026-02-17","lunarDate":"正月初一","lunarMonth":"正月",
            "lunarDay":"初一","zodiac":"马","ganzhi":"丙午年庚寅月己巳日","ganzhiYear":"丙午","ganzhiMonth":"庚寅",
            "ganzhiDay":"己巳","suitable":["祭祀","出行"],"avoid":["动土"]}}"""
        // The server counts its requests in server.requests, so the counts show whether an answer
        // came from the database or the network.
        FixedJsonServer(body = answer).use { server ->
            CalendarApiClient.init(server.baseUrl)
            val repo = CalendarRepository.getInstance(context)

            // a fresh row with yi/ji is served without a request
            dao.insertAlmanac(almanac("2026-02-16", "嫁娶", "安葬"))
            assertEquals(listOf("嫁娶"), repo.getAlmanac("2026-02-16", "北京").getOrThrow().suitableList)
            // Zero requests proves the yi/ji list came from the stored row.
            assertEquals(0, server.requests.get())

            // a row with empty yi/ji is fetched again
            dao.insertAlmanac(almanac("2026-02-17", "", ""))
            val fetched = repo.getAlmanac("2026-02-17", "北京").getOrThrow()
            assertEquals(1, server.requests.get())
            assertEquals(listOf("祭祀", "出行"), fetched.suitableList)
            // The fetched answer is also written back, replacing the row with empty yi/ji.
            assertEquals(listOf("动土"), dao.getAlmanac("2026-02-17", "北京")!!.avoidList)

            // a failed request falls back to the cached (even expired) row
            dao.insertAlmanac(almanac("2026-02-18", "", "").copy(expiresAt = now - 1))
            server.status = 500
            server.body = """{"code":500,"message":"boom","data":null}"""
            assertEquals("2026-02-18", repo.getAlmanac("2026-02-18", "北京").getOrThrow().date)
            // No row exists for this date, so the failed request has nothing to fall back on.
            assertTrue(repo.getAlmanac("2026-02-19", "北京").isFailure)
        }
    }
}
