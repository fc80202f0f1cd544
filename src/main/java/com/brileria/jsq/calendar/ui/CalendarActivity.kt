/*
 * Drives a month-grid calendar screen. It builds the cells for one month with lunar and festival
 * data, shows details for the selected day, and fetches that day's almanac from
 * CalendarRepository, plus current weather for today only. onCreate binds the views, installs the
 * seven-column grid and then calls loadMonth for the current month. Both loadMonth and
 * onDaySelected lead into updateDateDetail and loadAlmanacAndWeather. The shared selectedDate
 * field lets late network results be dropped once another day is selected, and a lazily loaded
 * auspicious pack fills in good and bad events when the almanac lacks them.
 */
package com.brileria.jsq.calendar.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.model.AlmanacData
import com.brileria.jsq.calendar.data.model.AuspiciousPackItem
import com.brileria.jsq.calendar.data.model.WeatherNowData
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import com.brileria.jsq.calendar.data.repository.getCachedAuspiciousPackRaw
import com.brileria.jsq.calendar.ui.adapter.CalendarDay
import com.brileria.jsq.calendar.ui.adapter.CalendarDayAdapter
import com.brileria.jsq.calendar.util.LunarCalendar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * 日历主页面
 * 显示当前月份日历，支持切换月份，点击日期显示详情和黄历
 */
class CalendarActivity : BaseCalendarActivity() {

    private lateinit var repository: CalendarRepository

    // UI 组件
    private lateinit var tvCurrentMonth: TextView
    private lateinit var rvCalendar: RecyclerView
    private lateinit var adapter: CalendarDayAdapter
    private lateinit var tvSolarDate: TextView
    private lateinit var tvWeekday: TextView
    private lateinit var tvLunarDate: TextView
    private lateinit var tvGanzhi: TextView
    private lateinit var layoutFestival: LinearLayout
    private lateinit var tvFestival: TextView
    private lateinit var cardAlmanac: LinearLayout
    private lateinit var tvSuitable: TextView
    private lateinit var tvAvoid: TextView
    private lateinit var cardWeather: LinearLayout
    private lateinit var tvWeatherTemp: TextView
    private lateinit var tvWeatherDesc: TextView
    private lateinit var tvWeatherWind: TextView
    private lateinit var progressBar: ProgressBar

    // 状态
    private var currentYear = 0
    private var currentMonth = 0
    /**
     * Date string of the day shown in the detail panel. Every asynchronous write in
     * loadAlmanacAndWeather and tryFillAlmanacFromPack compares against it first, so results for a
     * day the user has left are discarded.
     */
    private var selectedDate = ""
    private var cityId = "北京"
    /**
     * Auspicious pack entries keyed by each item's date. With associateBy, a later item with a
     * duplicate date replaces an earlier one. It stays null until a load succeeds.
     */
    private var auspiciousPackByDate: Map<String, AuspiciousPackItem>? = null
    /**
     * Set before the first pack request. A failed load is therefore not retried while this
     * activity lives, and ensureAuspiciousPackLoaded keeps returning null.
     */
    private var packLoadAttempted = false

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7) to
     * index 6.
     */
    private val weekdays = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
    /**
     * Produces the key for today. Dates are compared as plain strings, so CalendarDay.dateString
     * must use the same yyyy-MM-dd form for the today check in loadAlmanacAndWeather to match.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_main)

        repository = CalendarRepository.getInstance(this)
        cityId = intent.getStringExtra("cityId") ?: "北京"

        initViews()
        setupCalendar()

        // 默认显示当前月
        val today = Calendar.getInstance()
        currentYear = today.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, while the activity keeps months as 1..12 throughout.
        currentMonth = today.get(Calendar.MONTH) + 1
        // loadMonth overwrites this whenever it finds a default day, so this value stands only if
        // the month yields none.
        selectedDate = dateFormat.format(today.time)
        loadMonth(currentYear, currentMonth)
    }

    private fun initViews() {
        setupTopBar(R.id.topNavigationContainer, "日历")

        tvCurrentMonth = findViewById(R.id.tvCurrentMonth)
        rvCalendar = findViewById(R.id.rvCalendar)
        tvSolarDate = findViewById(R.id.tvSolarDate)
        tvWeekday = findViewById(R.id.tvWeekday)
        tvLunarDate = findViewById(R.id.tvLunarDate)
        tvGanzhi = findViewById(R.id.tvGanzhi)
        layoutFestival = findViewById(R.id.layoutFestival)
        tvFestival = findViewById(R.id.tvFestival)
        cardAlmanac = findViewById(R.id.cardAlmanac)
        tvSuitable = findViewById(R.id.tvSuitable)
        tvAvoid = findViewById(R.id.tvAvoid)
        cardWeather = findViewById(R.id.cardWeather)
        tvWeatherTemp = findViewById(R.id.tvWeatherTemp)
        tvWeatherDesc = findViewById(R.id.tvWeatherDesc)
        tvWeatherWind = findViewById(R.id.tvWeatherWind)
        progressBar = findViewById(R.id.progressBar)

        findViewById<ImageView>(R.id.btnPrevMonth).setOnClickListener { prevMonth() }
        findViewById<ImageView>(R.id.btnNextMonth).setOnClickListener { nextMonth() }

        // Opens the detailed almanac for whichever day is selected and passes the same city used
        // for the summary card.
        cardAlmanac.setOnClickListener {
            if (selectedDate.isNotBlank()) {
                startActivity(
                    Intent(this, AlmanacActivity::class.java)
                        .putExtra("date", selectedDate)
                        .putExtra("cityId", cityId)
                )
            }
        }
    }

    private fun setupCalendar() {
        adapter = CalendarDayAdapter { calendarDay ->
            onDaySelected(calendarDay)
        }
        // Seven columns, one per weekday, which line up with the Sunday-first leading blanks from
        // generateMonthDays.
        rvCalendar.layoutManager = GridLayoutManager(this, 7)
        rvCalendar.adapter = adapter
    }

    private fun loadMonth(year: Int, month: Int) {
        currentYear = year
        currentMonth = month
        tvCurrentMonth.text = "${year}年${month}月"

        val days = generateMonthDays(year, month)
        adapter.setDays(days)

        // 默认选中今天或本月1号
        val today = Calendar.getInstance()
        val todayYear = today.get(Calendar.YEAR)
        val todayMonth = today.get(Calendar.MONTH) + 1

        // In the current month the default is today; in any other month it is the 1st. Leading
        // blank cells have day 0, so they never match either search.
        val defaultDay = if (year == todayYear && month == todayMonth) {
            days.find { it.isToday }
        } else {
            days.find { it.day == 1 }
        }

        // If no cell matched, defaultDay is null, and the selection and detail panel keep showing
        // the previous day.
        defaultDay?.let {
            selectedDate = it.dateString
            updateDateDetail(it)
            loadAlmanacAndWeather(it.dateString)
        }
    }

    /**
     * 生成包含公历+农历的完整月份日期数据
     */
    private fun generateMonthDays(year: Int, month: Int): List<CalendarDay> {
        val days = mutableListOf<CalendarDay>()

        val cal = Calendar.getInstance()
        cal.set(year, month - 1, 1)

        // 星期几开始（Calendar的星期从周日=1到周六=7，转换为周日=0到周六=6）
        val startDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1
        val daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)

        val today = Calendar.getInstance()
        val todayYear = today.get(Calendar.YEAR)
        val todayMonth = today.get(Calendar.MONTH) + 1
        val todayDay = today.get(Calendar.DAY_OF_MONTH)

        // 填充月初空白（上月的日期留空）
        for (i in 0 until startDayOfWeek) {
            // Day 0 marks an empty leading cell, and onDaySelected ignores taps on it.
            days.add(CalendarDay(year, month, 0))
        }

        // 填充当月每一天
        for (day in 1..daysInMonth) {
            val lunar = LunarCalendar.getLunarInfo(year, month, day)
            val solarFestival = LunarCalendar.getSolarFestival(month, day)
            val lunarFestival = LunarCalendar.getLunarFestival(lunar.lunarMonth, lunar.lunarDay)
            // In the grid cell a solar festival takes precedence over a lunar one, while
            // updateDateDetail lists both.
            val festival = solarFestival ?: lunarFestival

            val isToday = (year == todayYear && month == todayMonth && day == todayDay)

            days.add(
                CalendarDay(
                    year = year,
                    month = month,
                    day = day,
                    lunarDay = lunar.lunarDayName,
                    festival = festival,
                    solarTerm = lunar.solarTerm,
                    isToday = isToday
                )
            )
        }

        return days
    }

    private fun onDaySelected(calendarDay: CalendarDay) {
        if (calendarDay.day <= 0) return

        selectedDate = calendarDay.dateString
        updateDateDetail(calendarDay)
        loadAlmanacAndWeather(calendarDay.dateString)
    }

    private fun updateDateDetail(calendarDay: CalendarDay) {
        // Fills the detail panel at once from the local LunarCalendar. loadAlmanacAndWeather may
        // later overwrite the lunar and ganzhi lines with repository data.
        val lunar = LunarCalendar.getLunarInfo(calendarDay.year, calendarDay.month, calendarDay.day)

        // 公历日期
        tvSolarDate.text = "${calendarDay.year}年${calendarDay.month}月${calendarDay.day}日"

        // 星期
        val cal = Calendar.getInstance()
        cal.set(calendarDay.year, calendarDay.month - 1, calendarDay.day)
        tvWeekday.text = weekdays[cal.get(Calendar.DAY_OF_WEEK) - 1]

        // 农历
        tvLunarDate.text = "${lunar.lunarMonthName}${lunar.lunarDayName} (${lunar.zodiac}年)"

        // 干支
        tvGanzhi.text = "${lunar.ganzhiYear}年 ${lunar.ganzhiMonth}月 ${lunar.ganzhiDay}日"

        // 节日
        val solarFestival = LunarCalendar.getSolarFestival(calendarDay.month, calendarDay.day)
        val lunarFestival = LunarCalendar.getLunarFestival(lunar.lunarMonth, lunar.lunarDay)
        // Solar festival, lunar festival and solar term are joined in that order, so two present
        // values give "A / B". When all three are null the text is empty and the row is hidden.
        val festivalText = listOfNotNull(solarFestival, lunarFestival, lunar.solarTerm)
            .joinToString(" / ")

        if (festivalText.isNotEmpty()) {
            layoutFestival.visibility = View.VISIBLE
            tvFestival.text = festivalText
        } else {
            layoutFestival.visibility = View.GONE
        }
    }

    private fun loadAlmanacAndWeather(date: String) {
        // Each selection starts its own coroutine on lifecycleScope and earlier ones keep running.
        // This is why every UI write below first checks that date still equals selectedDate.
        lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE

            val today = dateFormat.format(Date())
            // isToday decides both the placeholder wording (the today text versus "--") and
            // whether the weather card is fetched at all.
            val isToday = date == today

            // 加载黄历
            val almanacResult = repository.getAlmanac(date, cityId)
            almanacResult.onSuccess { almanac ->
                if (date != selectedDate) return@onSuccess

                // A blank zodiac from the repository drops the suffix entirely instead of showing
                // empty parentheses.
                val zodiacText = if (almanac.zodiac.isBlank()) "" else " (${almanac.zodiac}年)"

                tvLunarDate.text = almanac.lunarDate + zodiacText
                tvGanzhi.text = "${almanac.ganzhiYear}年 ${almanac.ganzhiMonth}月 ${almanac.ganzhiDay}日"
                showAlmanac(almanac, isToday)

                // showAlmanac already wrote a placeholder for whichever list is empty, and the
                // pack is consulted to replace it. The explicit placeholder call is reached only
                // when both lists were empty and the pack supplied nothing.
                val needFillFromPack = almanac.suitableList.isEmpty() || almanac.avoidList.isEmpty()
                if (needFillFromPack) {
                    val filled = tryFillAlmanacFromPack(date, isToday)
                    if (!filled && almanac.suitableList.isEmpty() && almanac.avoidList.isEmpty()) {
                        showAlmanacPlaceholder(if (isToday) "诸事不宜" else "--")
                    }
                }
            }
            // When the repository call fails, the pack is the only source; without it both lines
            // show the placeholder.
            almanacResult.onFailure {
                if (date != selectedDate) return@onFailure
                val filled = tryFillAlmanacFromPack(date, isToday)
                if (!filled) {
                    showAlmanacPlaceholder(if (isToday) "诸事不宜" else "--")
                }
            }

            // 仅今日展示天气，与接口返回字段展示；非今日隐藏天气卡片
            if (!isToday) {
                cardWeather.visibility = View.GONE
            } else {
                val weatherResult = repository.getWeatherNow(cityId)
                weatherResult.onSuccess { weather ->
                    if (date != selectedDate) return@onSuccess
                    showWeather(weather)
                }
                weatherResult.onFailure {
                    cardWeather.visibility = View.GONE
                }
            }

            progressBar.visibility = View.GONE
        }
    }

    private fun showAlmanac(almanac: AlmanacData, isToday: Boolean) {
        cardAlmanac.visibility = View.VISIBLE

        // Blank names are dropped and at most 8 are kept, joined by two spaces. An empty result
        // shows the today placeholder or "--".
        val suitableItems = almanac.suitableList
            .filter { it.isNotBlank() }
            .take(8)
        val avoidItems = almanac.avoidList
            .filter { it.isNotBlank() }
            .take(8)

        tvSuitable.text = if (suitableItems.isEmpty()) {
            if (isToday) "诸事不宜" else "--"
        } else {
            suitableItems.joinToString("  ")
        }
        tvAvoid.text = if (avoidItems.isEmpty()) {
            if (isToday) "诸事不宜" else "--"
        } else {
            avoidItems.joinToString("  ")
        }
    }

    private fun showAlmanacPlaceholder(text: String) {
        cardAlmanac.visibility = View.VISIBLE
        tvSuitable.text = text
        tvAvoid.text = text
    }

    /**
     * Returns true when the pack has an entry for the date with at least one non-blank good or
     * bad event; names are trimmed, de-duplicated and capped at 8, matching showAlmanac's limit.
     * Also returns true, writing nothing, when another date was selected while the pack loaded.
     */
    private suspend fun tryFillAlmanacFromPack(date: String, isToday: Boolean): Boolean {
        // A null map means the pack is unavailable, so returning false lets the caller show its
        // placeholder.
        val map = ensureAuspiciousPackLoaded() ?: return false
        if (date != selectedDate) return true
        val item = map[date] ?: return false

        // Names are trimmed before the blank filter and distinct, so " X " and "X" collapse into
        // one entry and a name of only spaces is dropped.
        val suitableItems = item.goodEvents
            .map { it.name.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .take(8)
        val avoidItems = item.badEvents
            .map { it.name.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .take(8)
        // An entry whose names are all blank counts as no data, so the caller falls back to its
        // placeholder.
        if (suitableItems.isEmpty() && avoidItems.isEmpty()) return false

        cardAlmanac.visibility = View.VISIBLE
        tvSuitable.text = if (suitableItems.isEmpty()) {
            if (isToday) "诸事不宜" else "--"
        } else {
            suitableItems.joinToString("  ")
        }
        tvAvoid.text = if (avoidItems.isEmpty()) {
            if (isToday) "诸事不宜" else "--"
        } else {
            avoidItems.joinToString("  ")
        }
        return true
    }

    private suspend fun ensureAuspiciousPackLoaded(): Map<String, AuspiciousPackItem>? {
        // After one successful load the cached map is returned without a new request.
        auspiciousPackByDate?.let { return it }
        if (packLoadAttempted) return null
        packLoadAttempted = true

        // A failure leaves auspiciousPackByDate null, and because packLoadAttempted is already
        // set, the null return is final for this activity.
        val packResult = repository.getCachedAuspiciousPackRaw(cityId, 90)
        packResult.getOrNull()?.let {
            auspiciousPackByDate = it.associateBy { item -> item.date }
        }
        return auspiciousPackByDate
    }

    private fun showWeather(weather: WeatherNowData) {
        cardWeather.visibility = View.VISIBLE
        tvWeatherTemp.text = "${weather.temp}°"
        tvWeatherDesc.text = weather.text
        // Wind direction, wind scale and humidity share one line, with the unit text appended
        // after each value.
        tvWeatherWind.text = "${weather.windDir} ${weather.windScale}级  湿度${weather.humidity}%"
    }

    private fun prevMonth() {
        // Months wrap across years, so January steps back to December of the previous year.
        if (currentMonth == 1) {
            loadMonth(currentYear - 1, 12)
        } else {
            loadMonth(currentYear, currentMonth - 1)
        }
    }

    private fun nextMonth() {
        // December steps forward to January of the next year; loadMonth then picks the default day
        // for that month.
        if (currentMonth == 12) {
            loadMonth(currentYear + 1, 1)
        } else {
            loadMonth(currentYear, currentMonth + 1)
        }
    }
}
