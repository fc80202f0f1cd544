/*
 * Robolectric tests drive the weather screen against the backend that startAppWithBackend starts,
 * or against the address of a server already closed, which gives connection errors. Expected
 * values come from stubData for the same routes, so the assertions follow that data instead of
 * fixed numbers. awaitCity polls through waitUntil until the screen's texts, the requested fresh
 * flag, the progress bar and the swipe spinner all show that one city's answer has arrived. Chart
 * contents are read through reflection on private fields of TemperatureLineChartView. The last
 * test calls the repository and the Room DAO directly, seeding rows with expiry times to check
 * when the cache answers and when the server is asked.
 */
package com.brileria.jsq

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brileria.jsq.calendar.data.local.CalendarDatabase
import com.brileria.jsq.calendar.data.model.RealtimeWeatherData
import com.brileria.jsq.calendar.data.model.WeatherDailyData
import com.brileria.jsq.calendar.data.model.WeatherNowData
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import com.brileria.jsq.calendar.data.repository.fetchWeatherDaily
import com.brileria.jsq.calendar.ui.WeatherMainActivity
import com.brileria.jsq.calendar.ui.widget.TemperatureLineChartView
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WeatherScreenTest {

    private fun WeatherMainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun WeatherMainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun realtime(city: String) = stubData("v1/weather/realtime", mapOf("cityId" to city)).asJsonObject
    /**
     * Reads a private field of the chart by reflection, so the tests can compare the parsed
     * series, labels and notes without drawing anything.
     */
    private fun TemperatureLineChartView.field(name: String): Any? =
        TemperatureLineChartView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /** Waits until the screen shows [city]'s realtime answer and the older now/daily requests have ended. */
    private fun WeatherMainActivity.awaitCity(city: String, fresh: Boolean) {
        // The city name alone is not enough, since the error test shows 北京 as the name even when
        // nothing loaded; the AQI text ties the wait to that city's actual answer.
        val air = realtime(city)["air"].asJsonObject
        // The requested fresh flag in the answer's meta separates the first load's answer (false)
        // from a refresh's answer (true) for the same city, and the hidden progress bar and
        // spinner mean no request is still pending.
        waitUntil("$city's weather") {
            text(R.id.tvCityName) == city && text(R.id.tvAqiValue) == "AQI ${air["aqi"].asString}" &&
                realtimeViewModel.state.value.data?.meta?.requested?.fresh == fresh &&
                !shown(R.id.progressBar) && !swipeRefresh.isRefreshing
        }
    }

    @Test
    fun weatherShowsTheCityRefreshesAndSwitchesCityThroughThePicker() {
        val app = startAppWithBackend()
        val entry = Robolectric.buildActivity(CalendarEntryActivity::class.java).setup().get()
        entry.findViewById<View>(R.id.buttonWeather).performClick()
        val screen = follow(entry, WeatherMainActivity::class.java)
        // The first load from the entry screen asks without fresh, so the wait expects false.
        screen.awaitCity("北京", fresh = false)

        val answer = realtime("北京")
        val now = answer["now"].asJsonObject
        val today = answer["daily"].asJsonArray[0].asJsonObject
        // The degree sign is stripped so the displayed temperature can be compared with the raw
        // string from the answer.
        assertEquals(now["temp"].asString, screen.text(R.id.tvTemp).removeSuffix("°"))
        assertEquals(now["text"].asString, screen.text(R.id.tvWeatherText))
        assertEquals("高 ${now["temp_max"].asString}°", screen.text(R.id.tvTempHigh))
        assertEquals("等级: ${answer["air"].asJsonObject["category"].asString}", screen.text(R.id.tvAqiCategory))
        assertEquals(answer["indices"].asJsonObject["uv_desc"].asString, screen.text(R.id.tvIndexUv))
        assertEquals(answer["indices"].asJsonObject["comfort"].asString, screen.text(R.id.tvIndexFeelsLike))
        // The seven-day summary line is expected to end with today's max and min from the first
        // daily entry, in the form "max° / min°".
        assertTrue(screen.text(R.id.tvSevenDaySummary).endsWith("${today["temp_max"].asString}° / ${today["temp_min"].asString}°"))
        assertTrue(screen.shown(R.id.scrollHourlyChart))
        // laid out at a phone's size, the hourly chart keeps the 80 px a point that bindHourlyChart gives it
        drawScreen(screen, "weather")
        // Width is checked only after drawScreen has laid the screen out, since the chart's width
        // before layout would not reflect the per-point sizing.
        assertEquals(answer["hourly"].asJsonArray.size() * 80, screen.findViewById<View>(R.id.chartHourlyTemp).width)
        assertEquals(4, screen.findViewById<RecyclerView>(R.id.rvForecast).items().size)

        // pull to refresh asks for fresh data
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Setting isRefreshing alone does not call SwipeRefreshLayout's listener, so the spinner
        // is turned on as a user pull would do it, and the listener taken from the private field
        // is then called by hand.
        screen.swipeRefresh.isRefreshing = true
        (pull.get(screen.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        screen.awaitCity("北京", fresh = true)

        // the picker: hot cities first, then a search after the pause in typing
        screen.findViewById<View>(R.id.llCitySelector).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val cities = dialog.findViewById<RecyclerView>(R.id.rvCities)
        val hot = stubData("v1/weather/cities/hot").asJsonObject["cities"].asJsonArray.map { it.asString }
        waitUntil("hot cities") { cities.adapter!!.itemCount > 0 }
        // 孝感 heads the list here and in the offline fallback too, ahead of the hot cities the
        // server returns.
        assertEquals(listOf("孝感") + hot, cities.items().map { it.texts().single() })
        dialog.findViewById<EditText>(R.id.etSearch).setText("广")
        // Typing 广 narrows the list to the one match 广州, with the hot cities gone.
        waitUntil("search results") { cities.items().map { it.texts().single() } == listOf("广州") }
        cities.item("广州").performClick()
        // Choosing a city is expected to close the dialog before the screen reloads.
        assertFalse(dialog.isShowing)
        screen.awaitCity("广州", fresh = false)
        assertEquals(realtime("广州")["now"].asJsonObject["temp"].asString, screen.text(R.id.tvTemp).removeSuffix("°"))
        // The choice is kept both in CalendarFeature.cityId and in the weather_prefs preferences
        // under city_id.
        assertEquals("广州", CalendarFeature.cityId)
        assertEquals("广州", app.getSharedPreferences("weather_prefs", Context.MODE_PRIVATE).getString("city_id", null))

        // the refresh icon asks for fresh data too
        screen.findViewById<View>(R.id.btnRefresh).performClick()
        // The refresh icon must ask with fresh, like the pull, or the wait for true would time
        // out.
        screen.awaitCity("广州", fresh = true)
    }

    @Test
    fun weatherShowsTheErrorsOfAServerThatIsDown() {
        // use closes the server as soon as its URL is read, so the app is pointed at a closed
        // server and every request fails to connect.
        val app = startAppWithBackend(FixedJsonServer().use { it.baseUrl })
        val intent = Intent(app, WeatherMainActivity::class.java).putExtra("cityId", "北京").putExtra("cityName", "北京")
        val screen = Robolectric.buildActivity(WeatherMainActivity::class.java, intent).setup().get()
        // Two separate errors are expected, one per failed load, and the test waits for both
        // before checking their texts.
        waitUntil("both errors") { screen.shown(R.id.tvError) && screen.shown(R.id.tvRealtimeError) }
        assertTrue(screen.text(R.id.tvError).startsWith("无法连接天气服务: "))
        assertTrue(screen.text(R.id.tvRealtimeError).startsWith("无法连接天气服务: "))
        assertTrue(screen.shown(R.id.btnRealtimeRetry))
        assertEquals("北京", screen.text(R.id.tvCityName))
        // With no data the temperature shows the "--" placeholder while the city name still comes
        // from the intent.
        assertEquals("--", screen.text(R.id.tvTemp))

        // the picker falls back to its own hot list, and a failed search clears the list
        screen.findViewById<View>(R.id.llCitySelector).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val cities = dialog.findViewById<RecyclerView>(R.id.rvCities)
        waitUntil("fallback cities") { cities.adapter!!.itemCount > 0 }
        // Offline, the picker shows its own list of 17 cities, beginning 孝感, 北京, 上海.
        assertEquals(listOf("孝感", "北京", "上海"), cities.items().take(3).map { it.texts().single() })
        assertEquals(17, cities.adapter!!.itemCount)
        dialog.findViewById<EditText>(R.id.etSearch).setText("广")
        waitUntil("failed search") { dialog.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }
        assertEquals("搜索失败", dialog.findViewById<TextView>(R.id.tvEmpty).text.toString())
        // A failed search empties the list completely, the fallback cities included, and shows
        // 搜索失败.
        assertEquals(0, cities.adapter!!.itemCount)
    }

    @Test
    fun hourlyAndDailyTemperaturesAndLabelsAreParsedForTheCharts() {
        val app = startAppWithBackend(FixedJsonServer().use { it.baseUrl })
        val screen = Robolectric.buildActivity(WeatherMainActivity::class.java, Intent(app, WeatherMainActivity::class.java)).setup().get()
        // The data is bound by hand only after both loads have failed, so it does not have to
        // compete with network results.
        waitUntil("the failed loads") { screen.shown(R.id.tvError) && screen.shown(R.id.tvRealtimeError) }

        val data = Gson().fromJson("""{
            "hourly": [{"hour": "7", "temperature": "12", "text": "晴"},
                       {"time": "2024-05-01T14:30:00+08:00", "temp": "15", "text": "多云"},
                       {"time": "21:45:00", "temperature": "n/a"}, {"temperature": "16"}],
            "daily": [{"date": "2024-05-01", "temp_max": "20", "temp_min": "10", "text_day": "晴"},
                      {"date": "2024-05-02", "max_temp": "21", "min_temp": "--"},
                      {"date": "2024-05-03", "tempMax": "22", "tempMin": "12"}]}""", RealtimeWeatherData::class.java)
        screen.bindRealtimeData(data)
        val hourly = screen.findViewById<TemperatureLineChartView>(R.id.chartHourlyTemp)
        // Traced: "hour" 7 gives 12 and label 07:00; the second item's "temp" 15 with time 14:30;
        // "n/a" is dropped as not an integer; 16 without a time gets an empty label and note.
        assertEquals(listOf(listOf(12, 15, 16)), hourly.field("lines"))
        assertEquals(listOf("07:00", "14:30", ""), hourly.field("labels"))
        assertEquals(listOf("晴", "多云", ""), hourly.field("notes"))
        // Three points still get a 600 px chart, not 3 × 80 = 240.
        assertEquals(600, hourly.layoutParams.width)
        val daily = screen.findViewById<TemperatureLineChartView>(R.id.chartDailyTemp)
        // The min series skips "--", so the two lines differ in length: [20, 21, 22] and [10, 12].
        // Keys max_temp and tempMax are read the same as temp_max.
        assertEquals(listOf(listOf(20, 21, 22), listOf(10, 12)), daily.field("lines"))
        // The first two days are labelled 今天 and 明天 by position, even though these dates are in
        // 2024; the third gets its MM/dd date.
        assertEquals(listOf("今天", "明天", "05/03"), daily.field("labels"))
        assertEquals("05/01 · 晴 · 20° / 10°", screen.text(R.id.tvSevenDaySummary))
        // The data has no "now", so high and low come from the first daily entry.
        assertEquals("高 20°", screen.text(R.id.tvTempHigh))
        assertEquals("低 10°", screen.text(R.id.tvTempLow))

        // no integer temperature at all hides the hourly chart; no hours shows the empty text
        screen.bindRealtimeData(data.copy(hourly = data.hourly!!.map { it.copy(temp = "x") }))
        assertFalse(screen.shown(R.id.scrollHourlyChart))
        screen.bindRealtimeData(data.copy(hourly = emptyList()))
        assertTrue(screen.shown(R.id.tvHourlyEmpty))
    }

    @Test
    fun weatherCachesServeFreshRowsAndFallBackToStaleOnes() = FixedJsonServer(body = """{"code":0,"message":"ok",
        "data":{"temp":"9","feels_like":"8","text":"晴","icon":"100","wind_dir":"北风","wind_scale":"2",
        "humidity":"40","pressure":"1010","visibility":"20","update_time":"t"}}""").use { server ->
        val app = startAppWithBackend(server.baseUrl)
        val repo = CalendarRepository.getInstance(app)
        val dao = CalendarDatabase.getInstance(app).calendarDao()
        val t = System.currentTimeMillis()
        // Builds a 北京 row whose last two values are the time it was stored and when it expires;
        // only temp and the expiry change between inserts.
        fun now(temp: String, expiresAt: Long) =
            WeatherNowData("北京", temp, "1", "阴", "104", "东风", "1", "50", "1000", "10", "t", t, expiresAt)
        runBlocking {
            // A row that expires a minute from now is served as it is, and the server counts no
            // request.
            dao.insertWeatherNow(now("5", t + 60_000))
            assertEquals("5", repo.getWeatherNow("北京").getOrThrow().temp)
            assertEquals(0, server.requests.get())
            // A row expired by 1 ms makes the repository ask the server, whose "9" replaces the
            // stored row.
            dao.insertWeatherNow(now("5", t - 1))
            assertEquals("9", repo.getWeatherNow("北京").getOrThrow().temp)
            assertEquals("9", dao.getWeatherNow("北京")!!.temp)
            assertEquals(1, server.requests.get())

            val daily = """[{"date":"2024-05-01","text_day":"晴","text_night":"多云","icon_day":"100","icon_night":"151",
                "temp_max":"20","temp_min":"10","humidity":"40","wind_dir":"北风","wind_scale":"2"}]"""
            // The daily row's id is the city and the day count, 北京_4; still valid for a minute, it
            // answers a four-day request without a second server call.
            dao.insertWeatherDaily(WeatherDailyData("北京_4", "北京", 4, daily, t, t + 60_000))
            assertEquals("20", repo.fetchWeatherDaily("北京", 4).getOrThrow().single().tempMax)
            assertEquals(1, server.requests.get())

            // the server fails: stale rows are still served, a city without one gets the error
            server.status = 500
            // After the server switches to HTTP 500, an expired row is served again instead of the
            // error.
            dao.insertWeatherNow(now("5", t - 1))
            assertEquals("5", repo.getWeatherNow("北京").getOrThrow().temp)
            // The daily row was stored 7_200_001 ms (just over two hours) ago and has expired, yet
            // it is still served when the server fails.
            dao.insertWeatherDaily(WeatherDailyData("北京_4", "北京", 4, daily, t - 7_200_001, t - 1))
            assertEquals("20", repo.fetchWeatherDaily("北京", 4).getOrThrow().single().tempMax)
            // 上海 has no stored row, so the HTTP 500 failure reaches the caller as the result's
            // error message.
            assertEquals("网络请求失败(HTTP 500)", repo.getWeatherNow("上海").exceptionOrNull()?.message)
            assertEquals("网络请求失败(HTTP 500)", repo.fetchWeatherDaily("上海", 4).exceptionOrNull()?.message)
        }
    }
}
