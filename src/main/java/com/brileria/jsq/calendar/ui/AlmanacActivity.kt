/*
 * Shows the almanac for one date and city: a header of lunar fields, the suitable and avoid lists,
 * and an optional card of four extra fields. Every date change goes through loadAlmanac, whether
 * it comes from the intent, the previous and next buttons or the wheel picker. Each call bumps
 * loadSeq, so only the newest request writes to the views once the repository returns. When a list
 * is empty or the request fails, the suitable and avoid text falls back to an auspicious pack
 * fetched at most once and kept as a map keyed by date string.
 */
package com.brileria.jsq.calendar.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.model.AlmanacData
import com.brileria.jsq.calendar.data.model.AuspiciousPackItem
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import com.brileria.jsq.calendar.data.repository.getCachedAuspiciousPackRaw
import com.brileria.jsq.calendar.ui.widget.WheelDatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

class AlmanacActivity : BaseCalendarActivity() {

    private lateinit var repository: CalendarRepository
    /**
     * Mutated in place by the buttons and the picker; loadAlmanac reads it at call time.
     */
    private var currentDate = Calendar.getInstance()
    private var cityId: String = "北京"
    /**
     * Incremented by every loadAlmanac; a coroutine whose captured value no longer matches has
     * been superseded and must not touch the views.
     */
    private var loadSeq = 0

    private lateinit var tvDate: TextView
    private lateinit var tvLunarDate: TextView
    private lateinit var tvGanzhiYear: TextView
    private lateinit var tvGanzhiMonth: TextView
    private lateinit var tvGanzhiDay: TextView
    private lateinit var tvZodiac: TextView
    private lateinit var tvSuitable: TextView
    private lateinit var tvAvoid: TextView
    private lateinit var cardOther: LinearLayout
    private lateinit var tvChong: TextView
    private lateinit var tvSha: TextView
    private lateinit var tvSpiritGod: TextView
    private lateinit var tvEvilGod: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvError: TextView

    /**
     * The same format builds the repository date, the pack map key and the today check, so all
     * three always agree.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    /** 本页最多拉取一次吉时包，用于宜忌为空或黄历加载失败时兜底 */
    private var packLoadAttempted = false

    /**
     * Stays null until a pack fetch succeeds; with duplicate dates, associateBy keeps the last
     * item.
     */
    private var auspiciousPackByDate: Map<String, AuspiciousPackItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_almanac)

        repository = CalendarRepository.getInstance(this)
        cityId = intent.getStringExtra("cityId") ?: "北京"
        val dateStr = intent.getStringExtra("date")
        if (dateStr != null) {
            try {
                // A missing or unparseable date is ignored, leaving the current day.
                dateFormat.parse(dateStr)?.let { currentDate.time = it }
            } catch (e: Exception) {}
        }

        initViews()
        loadAlmanac()
    }

    private fun initViews() {
        setupTopBar(R.id.topNavigationContainer, "黄历")

        tvDate = findViewById(R.id.tvDate)
        tvLunarDate = findViewById(R.id.tvLunarDate)
        tvGanzhiYear = findViewById(R.id.tvGanzhiYear)
        tvGanzhiMonth = findViewById(R.id.tvGanzhiMonth)
        tvGanzhiDay = findViewById(R.id.tvGanzhiDay)
        tvZodiac = findViewById(R.id.tvZodiac)
        tvSuitable = findViewById(R.id.tvSuitable)
        tvAvoid = findViewById(R.id.tvAvoid)
        cardOther = findViewById(R.id.cardOther)
        tvChong = findViewById(R.id.tvChong)
        tvSha = findViewById(R.id.tvSha)
        tvSpiritGod = findViewById(R.id.tvSpiritGod)
        tvEvilGod = findViewById(R.id.tvEvilGod)
        progressBar = findViewById(R.id.progressBar)
        tvError = findViewById(R.id.tvError)

        // Calendar.add rolls across month and year, e.g. 1 January steps back to 31 December of
        // the previous year.
        findViewById<ImageView>(R.id.btnPrevDay).setOnClickListener {
            currentDate.add(Calendar.DATE, -1)
            loadAlmanac()
        }
        findViewById<ImageView>(R.id.btnNextDay).setOnClickListener {
            currentDate.add(Calendar.DATE, 1)
            loadAlmanac()
        }
        findViewById<LinearLayout>(R.id.layoutDatePicker).setOnClickListener {
            showDatePicker()
        }
    }

    private fun showDatePicker() {
        WheelDatePickerDialog.show(this, currentDate) { selectedDate ->
            currentDate.timeInMillis = selectedDate.timeInMillis
            loadAlmanac()
        }
    }

    private fun loadAlmanac() {
        val year = currentDate.get(Calendar.YEAR)
        val month = currentDate.get(Calendar.MONTH) + 1
        val day = currentDate.get(Calendar.DAY_OF_MONTH)
        val dateStr = dateFormat.format(currentDate.time)
        // Compares formatted strings, so the time of day never affects isToday.
        val isToday = dateStr == dateFormat.format(java.util.Date())
        val myLoad = ++loadSeq

        // Header fields are reset before the request so values from the previous date are not
        // shown while it is in flight.
        tvDate.text = "${year}年${month}月${day}日"
        tvLunarDate.text = "农历--"
        tvGanzhiYear.text = "--"
        tvGanzhiMonth.text = "--"
        tvGanzhiDay.text = "--"
        tvZodiac.text = "--"

        lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE
            tvError.visibility = View.GONE
            tvSuitable.text = "加载中..."
            tvAvoid.text = "加载中..."
            cardOther.visibility = View.GONE

            repository.getAlmanac(dateStr, cityId).fold(
                onSuccess = { almanac ->
                    if (myLoad != loadSeq) return@fold
                    showAlmanacHeader(almanac)
                    showAlmanacDetail(almanac, isToday)
                    if (almanac.suitableList.isEmpty() || almanac.avoidList.isEmpty()) {
                        // The pack is tried when either list is empty, and a successful fill
                        // overwrites both texts set by showAlmanacDetail.
                        val filled = tryFillSuitableAvoidFromPack(dateStr, isToday, myLoad)
                        // A true result also covers a superseded load, which then leaves the views
                        // to the newer one.
                        if (!filled && almanac.suitableList.isEmpty() && almanac.avoidList.isEmpty()) {
                            if (isToday) {
                                tvSuitable.text = "诸事不宜"
                                tvAvoid.text = "诸事不宜"
                            }
                        }
                    }
                },
                onFailure = {
                    if (myLoad == loadSeq) {
                        // On failure the header keeps its placeholders and only the suitable and
                        // avoid text is filled.
                        val filled = tryFillSuitableAvoidFromPack(dateStr, isToday, myLoad)
                        if (!filled) {
                            tvSuitable.text = if (isToday) "诸事不宜" else "--"
                            tvAvoid.text = if (isToday) "诸事不宜" else "--"
                        }
                    }
                }
            )
            // An older load that finishes late leaves the progress bar to the newer load, which
            // hides it itself.
            if (myLoad == loadSeq) {
                progressBar.visibility = View.GONE
            }
        }
    }

    private fun showAlmanacHeader(almanac: AlmanacData) {
        tvLunarDate.text = "农历${almanac.lunarDate.ifBlank { "--" }}"
        tvGanzhiYear.text = almanac.ganzhiYear.ifBlank { "--" }
        tvGanzhiMonth.text = almanac.ganzhiMonth.ifBlank { "--" }
        tvGanzhiDay.text = almanac.ganzhiDay.ifBlank { "--" }
        // A non-blank zodiac gets the 年 suffix; blank header values become "--".
        tvZodiac.text = if (almanac.zodiac.isBlank()) "--" else "${almanac.zodiac}年"
    }

    private fun showAlmanacDetail(almanac: AlmanacData, isToday: Boolean) {
        // Blank entries are dropped and the rest joined with two spaces, e.g. ["祭祀", "", "出行"]
        // gives "祭祀  出行".
        val good = almanac.suitableList.filter { it.isNotBlank() }
        val bad = almanac.avoidList.filter { it.isNotBlank() }
        tvSuitable.text = if (good.isEmpty()) {
            if (isToday) "诸事不宜" else "--"
        } else {
            good.joinToString("  ")
        }
        tvAvoid.text = if (bad.isEmpty()) {
            if (isToday) "诸事不宜" else "--"
        } else {
            bad.joinToString("  ")
        }
        // The card appears if any one of the four fields is non-blank; a null field then shows
        // "--", but a blank one is written as is.
        val hasOther = !almanac.chong.isNullOrBlank() ||
                !almanac.sha.isNullOrBlank() ||
                !almanac.spiritGod.isNullOrBlank() ||
                !almanac.evilGod.isNullOrBlank()
        if (hasOther) {
            cardOther.visibility = View.VISIBLE
            tvChong.text = almanac.chong ?: "--"
            tvSha.text = almanac.sha ?: "--"
            tvSpiritGod.text = almanac.spiritGod ?: "--"
            tvEvilGod.text = almanac.evilGod ?: "--"
        } else {
            cardOther.visibility = View.GONE
        }
        tvError.visibility = View.GONE
    }

    /**
     * 用吉时包中的 goodEvents/badEvents 填充宜忌，做兜底。
     * @return 是否已用吉时包填充了宜忌；拉取期间已有更新的加载时也返回 true，调用方不再写入
     */
    private suspend fun tryFillSuitableAvoidFromPack(dateStr: String, isToday: Boolean, myLoad: Int): Boolean {
        // Without a pack the caller applies its own placeholder text.
        val map = ensureAuspiciousPackLoaded() ?: return false
        // The pack fetch may have suspended while the user moved to another date; the newer load
        // owns the text then.
        if (myLoad != loadSeq) return true
        // A date absent from the pack counts as not filled.
        val pack = map[dateStr] ?: return false
        // Names are trimmed, blanks dropped and duplicates removed in first-seen order.
        val good = pack.goodEvents.map { it.name.trim() }.filter { it.isNotBlank() }.distinct()
        val bad = pack.badEvents.map { it.name.trim() }.filter { it.isNotBlank() }.distinct()
        // A pack entry with no usable names counts as not filled.
        if (good.isEmpty() && bad.isEmpty()) return false
        tvSuitable.text = if (good.isEmpty()) {
            if (isToday) "诸事不宜" else "--"
        } else {
            good.joinToString("  ")
        }
        tvAvoid.text = if (bad.isEmpty()) {
            if (isToday) "诸事不宜" else "--"
        } else {
            bad.joinToString("  ")
        }
        tvError.visibility = View.GONE
        return true
    }

    private suspend fun ensureAuspiciousPackLoaded(): Map<String, AuspiciousPackItem>? {
        // A cached map is returned without refetching; cityId is set only in onCreate, so the
        // cache always matches the current city.
        auspiciousPackByDate?.let { return it }
        if (packLoadAttempted) return null
        // The flag is set before suspending, so a call made while the fetch is running returns
        // null instead of starting a second fetch.
        packLoadAttempted = true
        // A failed fetch yields null and leaves the cache empty, so every later call returns null
        // without retrying.
        return repository.getCachedAuspiciousPackRaw(cityId, 90).getOrNull()?.let { list ->
            list.associateBy { it.date }.also { auspiciousPackByDate = it }
        }
    }
}
