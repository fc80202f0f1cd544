/*
 * Collects a name, gender, birth date, optional birth hour and optional birthplace from a form,
 * then requests a wealth-fortune analysis from CalendarRepository. Input is checked in
 * submitAnalysis, packed into a WealthFortuneRequest and sent by loadWealthFortune inside
 * lifecycleScope. On success the returned WealthFortuneData is turned into JSON with Gson and
 * handed to WealthFortuneResultActivity. On failure the message appears in tvError. showResult and
 * its helpers can also fill an in-page result panel from the same data, reusing the list
 * containers by clearing them first.
 */
package com.brileria.jsq.calendar.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.model.LifeStage
import com.brileria.jsq.calendar.data.model.PeakPeriod
import com.brileria.jsq.calendar.data.model.RiskWarning
import com.brileria.jsq.calendar.data.model.WealthFortuneData
import com.brileria.jsq.calendar.data.model.WealthFortuneRequest
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import com.brileria.jsq.calendar.ui.widget.WheelDatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

class WealthFortuneActivity : BaseCalendarActivity() {

    private lateinit var repository: CalendarRepository

    // 表单控件
    private lateinit var etName: TextInputEditText
    private lateinit var rgGender: RadioGroup
    private lateinit var tvBirthDate: TextView
    private lateinit var spinnerBirthTime: Spinner
    private lateinit var etBirthPlace: TextInputEditText
    private lateinit var btnSubmit: MaterialButton
    private lateinit var progressBar: ProgressBar
    private lateinit var tvError: TextView
    private lateinit var scrollResult: ScrollView

    // 结果展示控件
    private lateinit var tvWealthScore: TextView
    private lateinit var tvScoreLevel: TextView
    private lateinit var tvBaZi: TextView
    private lateinit var tvFiveElements: TextView
    private lateinit var tvWealthElement: TextView
    private lateinit var tvZodiac: TextView
    private lateinit var tvSummary: TextView

    // 人生三阶段
    private lateinit var tvYouthTitle: TextView
    private lateinit var tvYouthDesc: TextView
    private lateinit var tvYouthScore: TextView
    private lateinit var tvYouthAdvice: TextView
    private lateinit var tvMiddleTitle: TextView
    private lateinit var tvMiddleDesc: TextView
    private lateinit var tvMiddleScore: TextView
    private lateinit var tvMiddleAdvice: TextView
    private lateinit var tvElderTitle: TextView
    private lateinit var tvElderDesc: TextView
    private lateinit var tvElderScore: TextView
    private lateinit var tvElderAdvice: TextView

    // 正财偏财
    private lateinit var tvMainWealthStrength: TextView
    private lateinit var tvMainWealthDesc: TextView
    private lateinit var tvMainWealthAdvice: TextView
    private lateinit var tvSideWealthStrength: TextView
    private lateinit var tvSideWealthDesc: TextView
    private lateinit var tvSideWealthAdvice: TextView

    // 财运旺衰期
    private lateinit var layoutPeakPeriods: LinearLayout

    // 风险预警
    private lateinit var layoutRiskWarnings: LinearLayout

    // 开运建议
    private lateinit var tvLuckyColors: TextView
    private lateinit var tvLuckyDirections: TextView
    private lateinit var tvLuckyNumbers: TextView
    private lateinit var tvLuckyIndustries: TextView

    // 投资建议
    private lateinit var tvSuitableInvestments: TextView
    private lateinit var tvAvoidInvestments: TextView
    private lateinit var tvBestTiming: TextView
    private lateinit var tvStrategy: TextView

    /**
     * Null until the wheel picker returns a date; submitAnalysis refuses to send a request while
     * it is still null.
     */
    private var selectedBirthDate: Calendar? = null

    private val gson = Gson()
    /**
     * The request gets zero-padded digits such as 1990-03-05, while the on-screen label uses
     * displayDateFormat and shows the same day as 1990年3月5日.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private val displayDateFormat = SimpleDateFormat("yyyy年M月d日", Locale.CHINA)

    // 出生时辰选项
    private val birthTimeOptions = arrayOf(
        "不确定",
        "子时 (23:00-01:00)",
        "丑时 (01:00-03:00)",
        "寅时 (03:00-05:00)",
        "卯时 (05:00-07:00)",
        "辰时 (07:00-09:00)",
        "巳时 (09:00-11:00)",
        "午时 (11:00-13:00)",
        "未时 (13:00-15:00)",
        "申时 (15:00-17:00)",
        "酉时 (17:00-19:00)",
        "戌时 (19:00-21:00)",
        "亥时 (21:00-23:00)"
    )
    /**
     * Matches birthTimeOptions index by index, so both arrays must keep the same order and length.
     * Index 0 ("不确定") maps to null, so no birth time is sent. Index 1 (子时) maps to "23:00", the
     * start of its two-hour window.
     */
    private val birthTimeValues = arrayOf(
        null, "23:00", "01:00", "03:00", "05:00", "07:00",
        "09:00", "11:00", "13:00", "15:00", "17:00", "19:00", "21:00"
    )

    /**
     * setContentView must run before initViews, because every findViewById there needs the
     * inflated layout. initViews must run before setupSpinner, because spinnerBirthTime is only
     * bound inside initViews.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wealth_fortune)

        repository = CalendarRepository.getInstance(this)

        initViews()
        setupSpinner()
    }

    /**
     * Binds every lateinit view field and attaches the two click handlers. Touching any of these
     * fields before this runs throws UninitializedPropertyAccessException.
     */
    private fun initViews() {
        setupTopBar(R.id.topNavigationContainer, "一生财运")

        // 表单控件
        etName = findViewById(R.id.etName)
        rgGender = findViewById(R.id.rgGender)
        tvBirthDate = findViewById(R.id.tvBirthDate)
        spinnerBirthTime = findViewById(R.id.spinnerBirthTime)
        etBirthPlace = findViewById(R.id.etBirthPlace)
        btnSubmit = findViewById(R.id.btnSubmit)
        progressBar = findViewById(R.id.progressBar)
        tvError = findViewById(R.id.tvError)
        scrollResult = findViewById(R.id.scrollResult)

        // 结果控件
        tvWealthScore = findViewById(R.id.tvWealthScore)
        tvScoreLevel = findViewById(R.id.tvScoreLevel)
        tvBaZi = findViewById(R.id.tvBaZi)
        tvFiveElements = findViewById(R.id.tvFiveElements)
        tvWealthElement = findViewById(R.id.tvWealthElement)
        tvZodiac = findViewById(R.id.tvZodiac)
        tvSummary = findViewById(R.id.tvSummary)

        // 人生三阶段
        tvYouthTitle = findViewById(R.id.tvYouthTitle)
        tvYouthDesc = findViewById(R.id.tvYouthDesc)
        tvYouthScore = findViewById(R.id.tvYouthScore)
        tvYouthAdvice = findViewById(R.id.tvYouthAdvice)
        tvMiddleTitle = findViewById(R.id.tvMiddleTitle)
        tvMiddleDesc = findViewById(R.id.tvMiddleDesc)
        tvMiddleScore = findViewById(R.id.tvMiddleScore)
        tvMiddleAdvice = findViewById(R.id.tvMiddleAdvice)
        tvElderTitle = findViewById(R.id.tvElderTitle)
        tvElderDesc = findViewById(R.id.tvElderDesc)
        tvElderScore = findViewById(R.id.tvElderScore)
        tvElderAdvice = findViewById(R.id.tvElderAdvice)

        // 正财偏财
        tvMainWealthStrength = findViewById(R.id.tvMainWealthStrength)
        tvMainWealthDesc = findViewById(R.id.tvMainWealthDesc)
        tvMainWealthAdvice = findViewById(R.id.tvMainWealthAdvice)
        tvSideWealthStrength = findViewById(R.id.tvSideWealthStrength)
        tvSideWealthDesc = findViewById(R.id.tvSideWealthDesc)
        tvSideWealthAdvice = findViewById(R.id.tvSideWealthAdvice)

        // 财运旺衰期
        layoutPeakPeriods = findViewById(R.id.layoutPeakPeriods)

        // 风险预警
        layoutRiskWarnings = findViewById(R.id.layoutRiskWarnings)

        // 开运建议
        tvLuckyColors = findViewById(R.id.tvLuckyColors)
        tvLuckyDirections = findViewById(R.id.tvLuckyDirections)
        tvLuckyNumbers = findViewById(R.id.tvLuckyNumbers)
        tvLuckyIndustries = findViewById(R.id.tvLuckyIndustries)

        // 投资建议
        tvSuitableInvestments = findViewById(R.id.tvSuitableInvestments)
        tvAvoidInvestments = findViewById(R.id.tvAvoidInvestments)
        tvBestTiming = findViewById(R.id.tvBestTiming)
        tvStrategy = findViewById(R.id.tvStrategy)

        // 出生日期选择
        findViewById<LinearLayout>(R.id.layoutBirthDate).setOnClickListener {
            showDatePicker()
        }

        // 提交按钮
        btnSubmit.setOnClickListener {
            submitAnalysis()
        }
    }

    /**
     * Shows birthTimeOptions as spinner labels. The selected position is later used as an index
     * into birthTimeValues.
     */
    private fun setupSpinner() {
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            birthTimeOptions
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerBirthTime.adapter = adapter
    }

    /**
     * The first time the picker opens it starts from today's month and day with the year set to
     * 1990. Later it reopens on the last chosen date.
     */
    private fun showDatePicker() {
        val currentDate = selectedBirthDate ?: Calendar.getInstance().apply {
            set(Calendar.YEAR, 1990)
        }
        // The callback stores the chosen Calendar for submitAnalysis and refreshes the visible
        // label. Cancelling without a pick leaves both unchanged.
        WheelDatePickerDialog.show(this, currentDate) { selectedDate ->
            selectedBirthDate = selectedDate
            tvBirthDate.text = displayDateFormat.format(selectedDate.time)
        }
    }

    /**
     * Checks the name first, then the date, and stops at the first missing one. Only one error
     * message shows at a time.
     */
    private fun submitAnalysis() {
        // 验证输入
        val name = etName.text?.toString()?.trim()
        if (name.isNullOrEmpty()) {
            showError("请输入姓名")
            return
        }

        // Any state other than rbMale checked gives "female", including no button checked, when
        // checkedRadioButtonId is -1.
        val gender = if (rgGender.checkedRadioButtonId == R.id.rbMale) "male" else "female"

        val birthDate = selectedBirthDate
        if (birthDate == null) {
            showError("请选择出生日期")
            return
        }

        val birthDateStr = dateFormat.format(birthDate.time)
        // getOrNull turns a position outside the array, such as Spinner.INVALID_POSITION (-1),
        // into null, so no birth time is sent instead of an index error.
        val birthTime = birthTimeValues.getOrNull(spinnerBirthTime.selectedItemPosition)
        // A blank or whitespace-only place becomes null, so it is left out rather than sent as an
        // empty string.
        val birthPlace = etBirthPlace.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }

        val request = WealthFortuneRequest(
            name = name,
            gender = gender,
            birthDate = birthDateStr,
            birthTime = birthTime,
            birthPlace = birthPlace
        )

        loadWealthFortune(request)
    }

    /**
     * Runs on the activity's lifecycleScope, so the coroutine is cancelled if the activity is
     * destroyed during the call.
     */
    private fun loadWealthFortune(request: WealthFortuneRequest) {
        lifecycleScope.launch {
            // The button stays disabled while getWealthFortune suspends, which stops duplicate
            // submits. Any earlier error is hidden before the new attempt.
            progressBar.visibility = View.VISIBLE
            tvError.visibility = View.GONE
            btnSubmit.isEnabled = false

            // The result is a Kotlin Result, so success and failure are handled by the chained
            // onSuccess and onFailure blocks below.
            val result = repository.getWealthFortune(request)
            result.onSuccess { data ->
                // 跳转到结果页
                val intent = Intent(this@WealthFortuneActivity, WealthFortuneResultActivity::class.java)
                // The data travels as a JSON string under the key "data_json". The receiving
                // activity must read that same key and parse it back into the same model.
                intent.putExtra("data_json", gson.toJson(data))
                startActivity(intent)
            }.onFailure { error ->
                showError(error.message ?: "财运分析失败")
            }

            // Runs after either branch, so the spinner always hides and the button is re-enabled
            // whether the call succeeded or failed.
            progressBar.visibility = View.GONE
            btnSubmit.isEnabled = true
        }
    }

    /**
     * Fills the in-page result panel from one WealthFortuneData. It makes the panel visible and
     * supplies fallback text for optional fields.
     */
    private fun showResult(data: WealthFortuneData) {
        scrollResult.visibility = View.VISIBLE

        // 评分
        tvWealthScore.text = "${data.wealthScore}分"
        // The level label and its colour come from the same score, so a score of 85 shows "优秀" in
        // the second orange shade.
        tvScoreLevel.text = getScoreLevel(data.wealthScore)
        tvScoreLevel.setTextColor(getScoreColor(data.wealthScore))

        // 基本信息
        tvBaZi.text = data.bazi
        tvFiveElements.text = data.fiveElements
        tvWealthElement.text = data.wealthElement
        tvZodiac.text = data.zodiac
        tvSummary.text = data.summary

        // 人生三阶段
        showLifeStage(data.lifeStages.youth, tvYouthTitle, tvYouthDesc, tvYouthScore, tvYouthAdvice)
        showLifeStage(data.lifeStages.middle, tvMiddleTitle, tvMiddleDesc, tvMiddleScore, tvMiddleAdvice)
        showLifeStage(data.lifeStages.elder, tvElderTitle, tvElderDesc, tvElderScore, tvElderAdvice)

        // 正财偏财
        data.wealthTypes.mainWealth.let { mainWealth ->
            tvMainWealthStrength.text = mainWealth.strength
            // A missing description or advice is replaced with fixed default text, so no view is
            // left showing stale content.
            tvMainWealthDesc.text = mainWealth.description ?: "暂无描述"
            tvMainWealthAdvice.text = mainWealth.advice ?: "持续努力，稳定发展"
        }
        data.wealthTypes.sideWealth.let { sideWealth ->
            tvSideWealthStrength.text = sideWealth.strength
            tvSideWealthDesc.text = sideWealth.description ?: "暂无描述"
            // Advice falls back first to caution, then to "谨慎投资". Only when both are null does the
            // fixed text appear.
            tvSideWealthAdvice.text = sideWealth.advice ?: sideWealth.caution ?: "谨慎投资"
        }

        // 财运旺衰期
        layoutPeakPeriods.removeAllViews()
        data.peakPeriods?.let { peaks ->
            peaks.forEach { peak ->
                addPeakPeriodItem(peak)
            }
        }

        // 风险预警
        layoutRiskWarnings.removeAllViews()
        data.riskWarnings?.let { risks ->
            risks.forEach { risk ->
                addRiskWarningItem(risk)
            }
        }

        // 开运建议
        data.luckyElements.let { lucky ->
            tvLuckyColors.text = lucky.colors?.joinToString("、") ?: "暂无"
            tvLuckyDirections.text = lucky.directions?.joinToString("、") ?: "暂无"
            tvLuckyNumbers.text = lucky.numbers?.joinToString("、") ?: "暂无"
            tvLuckyIndustries.text = lucky.industries.joinToString("、").ifEmpty { "暂无" }
        }

        // 投资建议
        data.investmentAdvice.let { invest ->
            tvSuitableInvestments.text = invest.suitableInvestments.joinToString("\n") { "• $it" }.ifEmpty { "暂无建议" }
            tvAvoidInvestments.text = invest.avoidInvestments.joinToString("\n") { "• $it" }.ifEmpty { "暂无" }
            tvBestTiming.text = invest.bestTiming ?: "根据个人情况灵活调整"
            // Uses strategy when present, otherwise the principles as bullets, otherwise a fixed
            // sentence.
            tvStrategy.text = invest.strategy ?: invest.principles?.joinToString("\n") { "• $it" } ?: "稳健投资，长期规划"
        }

        // 滚动到顶部
        scrollResult.post { scrollResult.scrollTo(0, 0) }
    }

    /**
     * Writes one life stage into its four views. For example, title "T" with ageRange "R" displays
     * as "T (R)", and a score of 72 displays as "72分".
     */
    private fun showLifeStage(
        stage: LifeStage,
        titleView: TextView,
        descView: TextView,
        scoreView: TextView,
        adviceView: TextView
    ) {
        titleView.text = "${stage.title} (${stage.ageRange})"
        descView.text = stage.description
        scoreView.text = "${stage.score}分"
        adviceView.text = stage.advice
    }

    /**
     * Inflating with the parent but attachToRoot = false applies the LinearLayout's layout params,
     * and addView at the end attaches the item. The period line gets " - type" appended only when
     * type is present. The advice line is hidden rather than left blank when advice is null.
     */
    private fun addPeakPeriodItem(peak: PeakPeriod) {
        val itemView = layoutInflater.inflate(R.layout.item_peak_period, layoutPeakPeriods, false)

        itemView.findViewById<TextView>(R.id.tvPeriod).text =
            if (peak.type != null) "${peak.period} - ${peak.type}" else peak.period
        itemView.findViewById<TextView>(R.id.tvDescription).text = peak.description

        val tvAdvice = itemView.findViewById<TextView>(R.id.tvAdvice)
        if (peak.advice != null) {
            tvAdvice.text = peak.advice
            tvAdvice.visibility = View.VISIBLE
        } else {
            tvAdvice.visibility = View.GONE
        }

        layoutPeakPeriods.addView(itemView)
    }

    /**
     * Inflates one warning row and adds it to layoutRiskWarnings. It sets period, risk and advice
     * text with no null fallbacks.
     */
    private fun addRiskWarningItem(risk: RiskWarning) {
        val itemView = layoutInflater.inflate(R.layout.item_risk_warning, layoutRiskWarnings, false)

        itemView.findViewById<TextView>(R.id.tvPeriod).text = risk.period
        itemView.findViewById<TextView>(R.id.tvRisk).text = risk.risk
        itemView.findViewById<TextView>(R.id.tvAdvice).text = risk.advice

        layoutRiskWarnings.addView(itemView)
    }

    /**
     * Bands are checked from the top down, so each score falls into the first band it reaches. For
     * example, 90 gives "极佳", 60 gives "中等" and 59 gives "一般".
     */
    private fun getScoreLevel(score: Int): String {
        return when {
            score >= 90 -> "极佳"
            score >= 80 -> "优秀"
            score >= 70 -> "良好"
            score >= 60 -> "中等"
            else -> "一般"
        }
    }

    /**
     * Uses the same thresholds as getScoreLevel. Changing the bands in one function needs the same
     * change in the other so that label and colour stay paired.
     */
    private fun getScoreColor(score: Int): Int {
        return when {
            score >= 90 -> Color.parseColor("#FF6B35")
            score >= 80 -> Color.parseColor("#FF8E53")
            score >= 70 -> Color.parseColor("#4ECDC4")
            score >= 60 -> Color.parseColor("#95E1D3")
            else -> Color.parseColor("#A8A8A8")
        }
    }

    /**
     * The message stays visible until the next loadWealthFortune call hides it.
     */
    private fun showError(message: String) {
        tvError.visibility = View.VISIBLE
        tvError.text = message
    }
}
