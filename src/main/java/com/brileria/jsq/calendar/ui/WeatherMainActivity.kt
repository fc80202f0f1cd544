/*
 * Shows weather for one city on one screen, fed by two independent loads. loadWeather asks the
 * repository for current conditions and a daily forecast list. The realtime view model emits a
 * combined state with current, hourly, daily, air-quality and index data, which
 * observeRealtimeState binds into many of the same header views, so whichever load finishes later
 * decides those shared fields. The city lives in cityId and cityName: they are read from shared
 * preferences, overridden by launch extras and rewritten by the city picker, and each refresh
 * reads them when it is called. refreshAll starts both loads and is triggered by the swipe
 * gesture, the toolbar button, the retry button and a city pick, while the realtime retry button
 * and a fifteen-minute timer (running only between onResume and onPause) refresh the realtime data
 * alone; initViews must bind every view before the observer or any load touches them.
 */
package com.brileria.jsq.calendar.ui

import android.content.Context
import android.os.Bundle
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.brileria.jsq.CalendarFeature
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.model.RealtimeWeatherDaily
import com.brileria.jsq.calendar.data.model.RealtimeWeatherData
import com.brileria.jsq.calendar.data.model.RealtimeWeatherHourly
import com.brileria.jsq.calendar.data.model.RealtimeWeatherIndices
import com.brileria.jsq.calendar.data.model.RealtimeWeatherNow
import com.brileria.jsq.calendar.data.model.WeatherDailyInfo
import com.brileria.jsq.calendar.data.model.WeatherNowData
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import com.brileria.jsq.calendar.data.repository.fetchWeatherDaily
import com.brileria.jsq.calendar.ui.adapter.HourlyTrendAdapter
import com.brileria.jsq.calendar.ui.adapter.WeatherDailyAdapter
import com.brileria.jsq.calendar.ui.widget.TemperatureLineChartView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WeatherMainActivity : BaseCalendarActivity() {

    internal lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var nestedScroll: NestedScrollView
    private lateinit var tvCityName: TextView
    private lateinit var llCitySelector: LinearLayout
    private lateinit var tvTemp: TextView
    private lateinit var tvWeatherText: TextView
    private lateinit var tvFeelsLike: TextView
    private lateinit var tvHumidity: TextView
    private lateinit var tvWind: TextView
    private lateinit var tvPressure: TextView
    private lateinit var tvVisibility: TextView
    private lateinit var tvUpdateTime: TextView
    private lateinit var tvTempHigh: TextView
    private lateinit var tvTempLow: TextView
    private lateinit var rvForecast: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvError: TextView
    private lateinit var btnRetry: MaterialButton
    private lateinit var rvHourly: RecyclerView
    private lateinit var tvHourlyEmpty: TextView
    private lateinit var tvAqiValue: TextView
    private lateinit var tvAqiCategory: TextView
    private lateinit var tvAqiAdvice: TextView
    private lateinit var tvIndexUv: TextView
    private lateinit var tvIndexHumidity: TextView
    private lateinit var tvIndexFeelsLike: TextView
    private lateinit var tvSevenDaySummary: TextView
    internal lateinit var progressRealtime: ProgressBar
    internal lateinit var tvRealtimeError: TextView
    internal lateinit var btnRealtimeRetry: MaterialButton
    private lateinit var cardSevenDay: LinearLayout
    private lateinit var scrollHourlyChart: HorizontalScrollView
    private lateinit var chartHourlyTemp: TemperatureLineChartView
    private lateinit var chartDailyTemp: TemperatureLineChartView

    private lateinit var forecastAdapter: WeatherDailyAdapter
    private lateinit var hourlyAdapter: HourlyTrendAdapter
    /**
     * Lazy, so the repository is obtained with the application context only on first use, once the
     * activity has a context.
     */
    internal val repository by lazy { CalendarRepository.getInstance(applicationContext) }
    /**
     * Created through viewModels with this factory, so the same view model and its state outlive
     * configuration changes; the factory receives the repository above.
     */
    internal val realtimeViewModel: RealtimeWeatherViewModel by viewModels {
        RealtimeWeatherViewModelFactory(repository)
    }
    /**
     * Held so onPause can cancel the periodic realtime refresh and onResume can replace it without
     * two loops running at once.
     */
    private var autoRefreshJob: Job? = null
    /**
     * Cancelled at the start of each loadWeather call before a new job is stored here.
     */
    private var weatherJob: Job? = null

    /**
     * Two-digit 24-hour clock, e.g. a refresh at 9:05 pm shows 21:05.
     */
    private val viewTimeFormatter: SimpleDateFormat by lazy { SimpleDateFormat("HH:mm", Locale.getDefault()) }

    // 当前城市ID
    private var cityId: String = DEFAULT_CITY
    /**
     * Display name; after a city pick it equals cityId, because onCitySelected passes the same
     * string for both.
     */
    private var cityName: String = DEFAULT_CITY

    companion object {
        private const val DEFAULT_CITY = "北京"
        private const val PREFS_NAME = "weather_prefs"
        private const val KEY_CITY_ID = "city_id"
        private const val KEY_CITY_NAME = "city_name"
        /**
         * 15 × 60 × 1000 = 900000 ms, so one timed realtime refresh every fifteen minutes while
         * the activity is resumed.
         */
        private const val AUTO_REFRESH_INTERVAL_MS = 15 * 60 * 1000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather_main)

        // Saved values are read first so that non-blank cityId and cityName extras from the
        // launching intent override them; blank or missing extras keep the saved city.
        loadSavedCity()
        intent.getStringExtra("cityId")?.let { if (it.isNotBlank()) cityId = it }
        intent.getStringExtra("cityName")?.let { if (it.isNotBlank()) cityName = it }

        // Views must be bound before observing, since the first emitted state writes straight into
        // them.
        initViews()
        observeRealtimeState()
        // Not forced on first open, so the realtime request gets 0 and false.
        refreshAll(forceRefresh = false)
    }

    private fun loadSavedCity() {
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The Elvis fallback covers a stored null; a missing key already returns DEFAULT_CITY.
        cityId = prefs.getString(KEY_CITY_ID, DEFAULT_CITY) ?: DEFAULT_CITY
        cityName = prefs.getString(KEY_CITY_NAME, DEFAULT_CITY) ?: DEFAULT_CITY
    }

    private fun saveCity(id: String, name: String) {
        cityId = id
        cityName = name
        // apply writes in the background, so the next refresh reads the in-memory cityId and
        // cityName set above, not the preferences.
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_CITY_ID, id)
            .putString(KEY_CITY_NAME, name)
            .apply()
        // 同时更新 CalendarFeature 中的城市信息
        CalendarFeature.setCityInfo(id, name)
    }

    /**
     * Binds every lateinit view; reading any of them before this runs throws.
     */
    private fun initViews() {
        setupTopBar(R.id.topNavigationContainer, "天气")

        swipeRefresh = findViewById(R.id.swipeRefresh)
        nestedScroll = findViewById(R.id.nestedScroll)
        tvCityName = findViewById(R.id.tvCityName)
        llCitySelector = findViewById(R.id.llCitySelector)
        tvTemp = findViewById(R.id.tvTemp)
        tvWeatherText = findViewById(R.id.tvWeatherText)
        tvFeelsLike = findViewById(R.id.tvFeelsLike)
        tvHumidity = findViewById(R.id.tvHumidity)
        tvWind = findViewById(R.id.tvWind)
        tvPressure = findViewById(R.id.tvPressure)
        tvVisibility = findViewById(R.id.tvVisibility)
        tvUpdateTime = findViewById(R.id.tvUpdateTime)
        tvTempHigh = findViewById(R.id.tvTempHigh)
        tvTempLow = findViewById(R.id.tvTempLow)
        rvForecast = findViewById(R.id.rvForecast)
        progressBar = findViewById(R.id.progressBar)
        tvError = findViewById(R.id.tvError)
        btnRetry = findViewById(R.id.btnRetry)
        rvHourly = findViewById(R.id.rvHourly)
        tvHourlyEmpty = findViewById(R.id.tvHourlyEmpty)
        tvAqiValue = findViewById(R.id.tvAqiValue)
        tvAqiCategory = findViewById(R.id.tvAqiCategory)
        tvAqiAdvice = findViewById(R.id.tvAqiAdvice)
        tvIndexUv = findViewById(R.id.tvIndexUv)
        tvIndexHumidity = findViewById(R.id.tvIndexHumidity)
        tvIndexFeelsLike = findViewById(R.id.tvIndexFeelsLike)
        tvSevenDaySummary = findViewById(R.id.tvSevenDaySummary)
        progressRealtime = findViewById(R.id.progressRealtime)
        tvRealtimeError = findViewById(R.id.tvRealtimeError)
        btnRealtimeRetry = findViewById(R.id.btnRealtimeRetry)
        cardSevenDay = findViewById(R.id.cardSevenDay)
        scrollHourlyChart = findViewById(R.id.scrollHourlyChart)
        chartHourlyTemp = findViewById(R.id.chartHourlyTemp)
        chartDailyTemp = findViewById(R.id.chartDailyTemp)

        // Shows the stored or intent-supplied name before any data arrive; bindRealtimeData may
        // later replace it with the name returned in the realtime metadata.
        tvCityName.text = cityName

        forecastAdapter = WeatherDailyAdapter()
        rvForecast.layoutManager = LinearLayoutManager(this)
        rvForecast.adapter = forecastAdapter

        hourlyAdapter = HourlyTrendAdapter()
        // Horizontal list; bindRealtimeData keeps it hidden and shows the hourly chart instead.
        rvHourly.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvHourly.adapter = hourlyAdapter

        // Forced refresh; the spinner is cleared by the realtime observer once its state stops
        // loading, not by loadWeather.
        swipeRefresh.setOnRefreshListener {
            refreshAll(forceRefresh = true)
        }

        // 刷新按钮
        findViewById<ImageView>(R.id.btnRefresh).setOnClickListener {
            refreshAll(forceRefresh = true)
        }

        // This retry is not forced, while the realtime retry below is.
        btnRetry.setOnClickListener {
            refreshAll(forceRefresh = false)
        }
        btnRealtimeRetry.setOnClickListener {
            refreshRealtimeWeather(forceRefresh = true)
        }

        // 城市选择点击事件
        llCitySelector.setOnClickListener {
            showCityPickerDialog()
        }

        cardSevenDay.setOnClickListener {
            // Posted so the scroll runs after the pending layout pass, when rvForecast.top holds
            // its real offset inside the scroll content.
            nestedScroll.post {
                nestedScroll.smoothScrollTo(0, rvForecast.top)
            }
        }

        // Placeholders for high, low, pressure and visibility until the first result arrives.
        resetWeatherDisplay()
    }

    private fun resetWeatherDisplay() {
        tvTempHigh.text = "高 --"
        tvTempLow.text = "低 --"
        tvPressure.text = "--"
        tvVisibility.text = "--"
    }

    /**
     * Both loads start without waiting for each other; loadWeather takes no force flag, so
     * forceRefresh only affects the realtime request.
     */
    private fun refreshAll(forceRefresh: Boolean) {
        loadWeather()
        refreshRealtimeWeather(forceRefresh)
    }

    private fun observeRealtimeState() {
        lifecycleScope.launch {
            // Collection runs only while the activity is at least started and restarts on each
            // start, so no view is written while stopped; collectLatest abandons handling of an
            // older state when a newer one arrives.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                realtimeViewModel.state.collectLatest { state ->
                    progressRealtime.isVisible = state.isLoading
                    // Only the realtime load ends the pull-to-refresh spinner.
                    if (!state.isLoading) swipeRefresh.isRefreshing = false
                    // A state carrying both data and an error binds the data and also shows the
                    // error text and retry button.
                    state.data?.let { bindRealtimeData(it) }
                    val errorMessage = state.error
                    tvRealtimeError.isVisible = errorMessage != null
                    btnRealtimeRetry.isVisible = errorMessage != null
                    tvRealtimeError.text = errorMessage.orEmpty()
                }
            }
        }
    }

    private fun refreshRealtimeWeather(forceRefresh: Boolean) {
        // Passes 1 and true when forced, 0 and false otherwise, always for the current cityId.
        realtimeViewModel.loadRealtimeWeather(
            cityId,
            if (forceRefresh) 1 else 0,
            forceRefresh
        )
    }

    /**
     * Writes header fields that showCurrentWeather also sets; humidity and wind are written only
     * when both parts are present, so a missing value keeps whatever text was there before.
     */
    internal fun bindRealtimeData(data: RealtimeWeatherData) {
        val now = data.now
        tvCityName.text = data.meta?.cityName?.takeIf { it.isNotBlank() } ?: cityName

        val hourlyData = data.hourly
        // The hourly list stays hidden in both branches; hourly data appear only through the
        // chart, which bindHourlyChart shows or hides.
        tvHourlyEmpty.isVisible = hourlyData.isNullOrEmpty()
        if (!hourlyData.isNullOrEmpty()) {
            rvHourly.isVisible = false
            bindHourlyChart(hourlyData)
        } else {
            rvHourly.isVisible = false
            scrollHourlyChart.isVisible = false
        }

        val dailyList = data.daily
        // An empty or absent daily list leaves the daily chart as it was.
        if (!dailyList.isNullOrEmpty()) {
            bindDailyChart(dailyList)
        }

        val todayForecast = dailyList?.firstOrNull()

        val air = data.air
        // A non-blank reason means air data are unavailable: the two known reason codes get fixed
        // texts, any other reason is shown as received, and the advice line is hidden.
        if (!air?.reason.isNullOrBlank()) {
            tvAqiValue.text = "--"
            tvAqiCategory.text = when (air?.reason) {
                "missing_caiyun_token" -> "彩云服务未配置"
                "caiyun_unavailable" -> "彩云服务暂不可用"
                else -> air?.reason ?: "数据不可用"
            }
            tvAqiAdvice.isVisible = false
        } else {
            tvAqiValue.text = air?.aqi?.let { "AQI $it" } ?: "AQI --"
            tvAqiCategory.text = air?.category?.let { "等级: $it" } ?: "等级: --"
            val adviceText = air?.advice?.takeIf { it.isNotBlank() } ?: "暂无建议"
            tvAqiAdvice.text = adviceText
            // The placeholder advice text is set but stays hidden when no advice came back.
            tvAqiAdvice.isVisible = !air?.advice.isNullOrBlank()
        }

        bindIndices(data.indices, now)

        // Summarises only the first daily entry; without daily data the plain section title from
        // resources is shown.
        tvSevenDaySummary.text = todayForecast?.let { buildSevenDaySummary(it) }
            ?: getString(R.string.seven_day_forecast_title)

        tvTemp.text = now?.temp?.let { "$it°" } ?: "--"
        tvWeatherText.text = now?.text ?: "--"
        tvFeelsLike.text = "体感 ${now?.feelsLike ?: "--"}"
        now?.humidity?.takeIf { it.isNotBlank() }?.let { tvHumidity.text = "$it%" }
        val windDir = now?.windDir
        val windScale = now?.windScale
        if (!windDir.isNullOrBlank() && !windScale.isNullOrBlank()) {
            tvWind.text = "$windDir ${windScale}级"
        }
        tvPressure.text = now?.pressure?.takeIf { it.isNotBlank() } ?: "--"
        tvVisibility.text = now?.visibility?.takeIf { it.isNotBlank() } ?: "--"
        // High and low prefer the current-conditions values and fall back to the first daily
        // entry, e.g. blank tempMax with daily maxTemp "28" shows "高 28°".
        val highTemp = now?.tempMax?.takeIf { it.isNotBlank() } ?: todayForecast?.maxTemp
        val lowTemp = now?.tempMin?.takeIf { it.isNotBlank() } ?: todayForecast?.minTemp
        tvTempHigh.text = "高 ${formatTempValue(highTemp)}"
        tvTempLow.text = "低 ${formatTempValue(lowTemp)}"
        // The argument is passed along, but the displayed time comes from the local clock.
        updateDisplayTime(now?.updateTime ?: data.meta?.updateTime)
    }

    private fun bindIndices(indices: RealtimeWeatherIndices?, now: RealtimeWeatherNow?) {
        // Same reason handling as air quality, except the message goes into the humidity slot and
        // the method returns before any index value is read.
        if (!indices?.reason.isNullOrBlank()) {
            tvIndexUv.text = "紫外线: 数据不可用"
            tvIndexHumidity.text = when (indices?.reason) {
                "missing_caiyun_token" -> "彩云服务未配置"
                "caiyun_unavailable" -> "服务暂不可用"
                else -> indices?.reason ?: "未知"
            }
            tvIndexFeelsLike.text = "--"
            return
        }

        // Precedence is description text, then numeric level with 级 appended, then placeholder;
        // e.g. blank uvDesc and uv "3" give "3级".
        tvIndexUv.text = indices?.uvDesc?.takeIf { it.isNotBlank() }
            ?: indices?.uv?.takeIf { it.isNotBlank() }?.let { "${it}级" }
            ?: "--"

        // Current-condition humidity wins over the index value.
        val humidity = now?.humidity?.takeIf { it.isNotBlank() }
            ?: indices?.humidity?.takeIf { it.isNotBlank() }
        tvIndexHumidity.text = humidity?.let { "$it%" } ?: "--"

        // First non-blank of comfort description, comfort, index feels-like and current
        // feels-like, the last two with a degree sign added.
        tvIndexFeelsLike.text = indices?.comfortDesc?.takeIf { it.isNotBlank() }
            ?: indices?.comfort?.takeIf { it.isNotBlank() }
            ?: indices?.feelsLike?.takeIf { it.isNotBlank() }?.let { "${it}°" }
            ?: now?.feelsLike?.takeIf { it.isNotBlank() }?.let { "${it}°" }
            ?: "--"
    }

    private fun bindHourlyChart(hourlyData: List<RealtimeWeatherHourly>) {
        if (hourlyData.isEmpty()) {
            scrollHourlyChart.isVisible = false
            return
        }

        scrollHourlyChart.isVisible = true

        // Hours with a missing or non-numeric temperature are dropped from all three lists, so
        // each point keeps its own hour label and weather text.
        val hours = hourlyData.filter { it.temp?.toIntOrNull() != null }
        // Same length and order as hours, because of the filter above.
        val tempList = hours.mapNotNull { it.temp?.toIntOrNull() }
        if (tempList.isEmpty()) {
            scrollHourlyChart.isVisible = false
            return
        }
        // Uses the hour field when present, otherwise the time field.
        val labels = hours.map { formatHourLabel(it.hour ?: it.time) }
        val weatherList = hours.map { it.text ?: "" }
        // 80 pixels per point with a 600-pixel floor: 24 points give 1920, while 5 points give
        // 400, which is raised to 600; a wide chart scrolls inside the HorizontalScrollView.
        val chartWidth = (tempList.size * 80).coerceAtLeast(600)
        // Assigning the params back makes the view request a new layout with the new width.
        chartHourlyTemp.layoutParams.apply {
            width = chartWidth
        }.let { chartHourlyTemp.layoutParams = it }
        chartHourlyTemp.setSingleLineData(tempList, labels, weatherList)
    }

    private fun bindDailyChart(dailyData: List<RealtimeWeatherDaily>) {
        if (dailyData.isEmpty()) {
            chartDailyTemp.isVisible = false
            return
        }

        chartDailyTemp.isVisible = true
        // Highs and lows drop unparsable entries independently, so the two lists can differ in
        // length from each other and from labels, which keeps one entry per day.
        val highTemps = dailyData.mapNotNull { it.maxTemp?.toIntOrNull() }
        val lowTemps = dailyData.mapNotNull { it.minTemp?.toIntOrNull() }
        // The chart is hidden only when neither series has a single value.
        if (highTemps.isEmpty() && lowTemps.isEmpty()) {
            chartDailyTemp.isVisible = false
            return
        }
        // The first two days get relative names, the rest a month/day label.
        val labels = dailyData.mapIndexed { index, daily ->
            when (index) {
                0 -> "今天"
                1 -> "明天"
                else -> formatDateLabel(daily.date)
            }
        }
        chartDailyTemp.setData(highTemps, lowTemps, labels)
    }

    // 格式化小时标签
    private fun formatHourLabel(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        return try {
            when {
                // For a value containing T, the time part is cut before any offset, Z or fraction
                // and reduced to hours and minutes, e.g. a time part of 14:30:00+08:00 gives
                // 14:30.
                raw.contains('T') -> raw.substringAfter('T').substringBefore('+').substringBefore('Z').substringBefore('.').let {
                    val parts = it.split(':')
                    if (parts.size >= 2) "${parts[0]}:${parts[1]}" else it
                }
                // A bare hour number is zero-padded, e.g. "7" becomes "07:00".
                raw.toIntOrNull() != null -> String.format("%02d:00", raw.toInt())
                // Clock-like text keeps its first five characters, e.g. "14:30:00" gives "14:30".
                raw.contains(':') -> raw.take(5)
                else -> raw
            }
        } catch (e: Exception) {
            // Falls back to the first five characters if any step throws.
            raw.take(5)
        }
    }

    // 格式化日期标签
    private fun formatDateLabel(date: String?): String {
        if (date.isNullOrBlank()) return ""
        return try {
            // Year-month-day text becomes month/day; text with fewer than three dash-separated
            // parts keeps only its last five characters.
            val parts = date.split("-")
            if (parts.size >= 3) {
                "${parts[1]}/${parts[2]}"
            } else {
                date.takeLast(5)
            }
        } catch (e: Exception) {
            date.takeLast(5)
        }
    }

    /**
     * Joins the month/day date, the daytime text when not blank, and "max / min" with " · "; the
     * temperature pair is always added, with -- for a missing value.
     */
    private fun buildSevenDaySummary(entry: RealtimeWeatherDaily): String {
        val parts = mutableListOf<String>()
        entry.date?.let { raw ->
            val segments = raw.split("-")
            if (segments.size >= 3) {
                parts.add("${segments[1]}/${segments[2]}")
            } else {
                parts.add(raw)
            }
        }
        entry.textDay?.takeIf { it.isNotBlank() }?.let { parts.add(it) }
        val maxTemp = formatTempValue(entry.maxTemp)
        val minTemp = formatTempValue(entry.minTemp)
        parts.add("$maxTemp / $minTemp")
        return parts.joinToString(" · ")
    }

    /**
     * Null gives --; a value already ending in ° is left alone, any other gets one appended, e.g.
     * "25" becomes "25°".
     */
    private fun formatTempValue(rawValue: String?): String {
        if (rawValue == null) return "--"
        return if (rawValue.endsWith("°")) rawValue else "${rawValue}°"
    }

    private fun updateDisplayTime(apiUpdateTime: String?) {
        // The API time is not used; the shown time is always the local refresh time
        val formatted = viewTimeFormatter.format(Date())
        tvUpdateTime.text = "更新时间: $formatted"
    }

    // 显示城市选择弹框
    private fun showCityPickerDialog() {
        // Inflated without a parent because the dialog supplies its own window.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_city_picker, null)
        val etSearch = dialogView.findViewById<EditText>(R.id.etSearch)
        val rvCities = dialogView.findViewById<RecyclerView>(R.id.rvCities)
        val tvHotTitle = dialogView.findViewById<TextView>(R.id.tvHotTitle)
        val pbCity = dialogView.findViewById<ProgressBar>(R.id.progressBar)
        val tvEmpty = dialogView.findViewById<TextView>(R.id.tvEmpty)

        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .create()

        // 城市列表适配器
        val cityAdapter = CityAdapter { city ->
            // 保存选中的城市并刷新天气
            onCitySelected(city)
            // Dismissed after onCitySelected has already saved the city and started both
            // refreshes.
            dialog.dismiss()
        }
        // Four cities per row.
        rvCities.layoutManager = GridLayoutManager(this, 4)
        rvCities.adapter = cityAdapter

        // 搜索监听器
        var searchJob: Job? = null
        // searchJob is local to this dialog and captured by the watcher, so each keystroke cancels
        // a search still waiting on the previous one.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchJob?.cancel()
                val searchText = s?.toString()?.trim() ?: ""
                // Clearing the box reloads the hot list at once; that launch is not stored in
                // searchJob, so typing afterwards does not cancel it.
                if (searchText.isEmpty()) {
                    // 显示热门城市
                    tvHotTitle.text = "热门城市"
                    lifecycleScope.launch { loadHotCitiesInto(pbCity, tvEmpty, this@WeatherMainActivity, cityAdapter) }
                } else {
                    // 防抖处理：500ms 内无新输入才搜索
                    searchJob = lifecycleScope.launch {
                        delay(500)
                        // Runs only if no newer keystroke cancelled the job during the delay,
                        // using the text captured at that keystroke.
                        searchCitiesInto(pbCity, tvEmpty, this@WeatherMainActivity, searchText, cityAdapter)
                    }
                }
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })

        // 加载热门城市
        lifecycleScope.launch { loadHotCitiesInto(pbCity, tvEmpty, this@WeatherMainActivity, cityAdapter) }

        // Shown right after the initial hot-city load is launched; the list fills in once that
        // load completes.
        dialog.show()
    }

    // 加载热门城市
    internal fun loadHotCities(adapter: CityAdapter, pb: ProgressBar, tvEmpty: TextView, tvHotTitle: TextView) {
        // Shows the progress bar while the repository call runs, then fills the adapter, or for an
        // empty result clears it and shows a no-data message; on failure the adapter keeps its
        // previous list and the exception message or a default is shown, and the progress bar is
        // hidden in every case.
        lifecycleScope.launch {
            pb.visibility = View.VISIBLE
            tvEmpty.visibility = View.GONE

            val result = repository.getHotCities()

            result.onSuccess { cityNames ->
                if (cityNames.isEmpty()) {
                    tvEmpty.text = "暂无数据"
                    tvEmpty.visibility = View.VISIBLE
                    adapter.setData(emptyList())
                } else {
                    adapter.setData(cityNames)
                }
            }.onFailure { exception ->
                tvEmpty.text = exception.message ?: "加载失败"
                tvEmpty.visibility = View.VISIBLE
            }

            pb.visibility = View.GONE
        }
    }

    // 搜索城市
    internal fun searchCities(keyword: String, adapter: CityAdapter, pb: ProgressBar, tvEmpty: TextView) {
        // Same flow as loadHotCities but for the keyword search, with its own empty and failure
        // texts.
        lifecycleScope.launch {
            pb.visibility = View.VISIBLE
            tvEmpty.visibility = View.GONE

            val result = repository.searchCities(keyword)

            result.onSuccess { cityNames ->
                if (cityNames.isEmpty()) {
                    tvEmpty.text = "未找到相关城市"
                    tvEmpty.visibility = View.VISIBLE
                    adapter.setData(emptyList())
                } else {
                    adapter.setData(cityNames)
                }
            }.onFailure { exception ->
                tvEmpty.text = exception.message ?: "搜索失败"
                tvEmpty.visibility = View.VISIBLE
            }

            pb.visibility = View.GONE
        }
    }

    // 选择城市
    internal fun onCitySelected(city: String) {
        // The picked string serves as both id and name, so it is what the next repository requests
        // receive as cityId.
        saveCity(city, city)
        tvCityName.text = city
        refreshAll(forceRefresh = false)
    }

    private fun loadWeather() {
        // A new load cancels the previous one, so an earlier city's late answer can't overwrite it.
        weatherJob?.cancel()
        weatherJob = lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE
            tvError.visibility = View.GONE

            var hasError = false
            // The two requests run one after another and each success renders at once, so current
            // conditions can appear before the forecast request finishes.
            val nowResult = repository.getWeatherNow(cityId)
            nowResult.onSuccess { weather -> showCurrentWeather(weather) }
            nowResult.onFailure {
                hasError = true
                // On failure only pressure and visibility are reset, with units; the other header
                // fields keep their earlier text.
                tvPressure.text = "--hPa"
                tvVisibility.text = "--km"
            }

            val dailyResult = repository.fetchWeatherDaily(cityId, 4)
            dailyResult.onSuccess { forecasts -> showForecasts(forecasts) }
            dailyResult.onFailure {
                hasError = true
            }

            progressBar.visibility = View.GONE
            // The error line appears only when both requests failed, and it shows the
            // current-conditions exception message; a single failure leaves it hidden.
            if (hasError && nowResult.isFailure && dailyResult.isFailure) {
                tvError.visibility = View.VISIBLE
                tvError.text = nowResult.exceptionOrNull()?.message ?: "数据加载失败"
            }
        }
    }

    /**
     * Unlike bindRealtimeData, this writes every header field, with placeholders for blank
     * humidity, wind, pressure and visibility; the temperature is shown without a degree sign.
     */
    private fun showCurrentWeather(weather: WeatherNowData) {
        tvTemp.text = weather.temp
        tvWeatherText.text = weather.text
        tvFeelsLike.text = "体感 ${weather.feelsLike}°"
        tvHumidity.text = if (!weather.humidity.isNullOrBlank()) "${weather.humidity}%" else "--%"
        tvWind.text = if (!weather.windDir.isNullOrBlank() && !weather.windScale.isNullOrBlank()) {
            "${weather.windDir} ${weather.windScale}级"
        } else "--"
        tvPressure.text = if (!weather.pressure.isNullOrBlank()) weather.pressure else "--"
        tvVisibility.text = if (!weather.visibility.isNullOrBlank()) weather.visibility else "--"
        updateDisplayTime(weather.updateTime)
    }

    private fun showForecasts(forecasts: List<WeatherDailyInfo>) {
        // Replaces all forecast rows with this list.
        forecastAdapter.setData(forecasts)
    }

    override fun onResume() {
        super.onResume()
        // Restarted on each resume, so the fifteen-minute wait begins again after returning to the
        // screen.
        startAutoRefresh()
    }

    override fun onPause() {
        super.onPause()
        stopAutoRefresh()
    }

    private fun startAutoRefresh() {
        // Cancels any loop still running before a new one starts.
        autoRefreshJob?.cancel()
        autoRefreshJob = lifecycleScope.launch {
            while (isActive) {
                // Waits before refreshing, so the first timed refresh comes a full interval after
                // resume; only the realtime data are refreshed, not loadWeather.
                delay(AUTO_REFRESH_INTERVAL_MS)
                refreshRealtimeWeather(forceRefresh = false)
            }
        }
    }

    private fun stopAutoRefresh() {
        autoRefreshJob?.cancel()
        // Cleared so the next start finds no stale job to cancel.
        autoRefreshJob = null
    }

    // 城市列表适配器
    class CityAdapter(
        private val onCityClick: (String) -> Unit
    ) : RecyclerView.Adapter<CityAdapter.ViewHolder>() {

        /**
         * Owned by the adapter; setData replaces its whole contents.
         */
        private val cities = mutableListOf<String>()

        fun setData(newCities: List<String>) {
            cities.clear()
            cities.addAll(newCities)
            // Redraws every row, since the whole list may have changed.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_city, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val city = cities[position]
            holder.tvCity.text = city
            // The listener captures the city bound at this position, so a recycled row reports the
            // city it currently shows.
            holder.itemView.setOnClickListener { onCityClick(city) }
        }

        override fun getItemCount(): Int = cities.size

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvCity: TextView = itemView.findViewById(R.id.tvCity)
        }
    }
}
