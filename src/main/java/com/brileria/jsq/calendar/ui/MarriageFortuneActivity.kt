/*
 * Collects two names, two birth dates and two birth-hour choices, checks them, and sends a
 * MarriageFortuneRequest through CalendarRepository inside lifecycleScope. The two date fields are
 * filled by the wheel-picker callback in showDatePicker and read by submitAnalysis, which checks
 * them before building the request. When the call succeeds, the response is turned into JSON with
 * Gson and passed to MarriageFortuneResultActivity. When it fails, the message appears in tvError.
 * showResult and its helpers fill an on-page result panel from a MarriageFortuneData, turning the
 * score into a level label and a colour.
 */
package com.brileria.jsq.calendar.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.model.MarriageFortuneData
import com.brileria.jsq.calendar.data.model.MarriageFortuneRequest
import com.brileria.jsq.calendar.data.model.MarriageStage
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import com.brileria.jsq.calendar.ui.widget.WheelDatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * 合婚测算界面
 */
class MarriageFortuneActivity : BaseCalendarActivity() {
    
    /**
     * Only used to turn a successful response into the JSON string passed in the intent extra.
     */
    private val gson = Gson()
    /**
     * Assigned in onCreate before initViews sets any click listener, so submitting can never reach
     * an uninitialised repository.
     */
    private lateinit var repository: CalendarRepository
    /**
     * Request format; a date of 5 March 1990 becomes "1990-03-05" here and "1990年3月5日" in
     * displayDateFormat below, which is only used for the on-screen labels.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private val displayDateFormat = SimpleDateFormat("yyyy年M月d日", Locale.CHINA)
    
    // 输入控件
    private lateinit var etMaleName: TextInputEditText
    private lateinit var tvMaleBirthDate: TextView
    private lateinit var spinnerMaleBirthTime: Spinner
    private lateinit var etFemaleName: TextInputEditText
    private lateinit var tvFemaleBirthDate: TextView
    private lateinit var spinnerFemaleBirthTime: Spinner
    private lateinit var btnSubmit: MaterialButton
    
    // 结果显示控件
    private lateinit var progressBar: ProgressBar
    /**
     * Shared by input validation and request failure. loadMarriageFortune hides it at the start of
     * each request.
     */
    private lateinit var tvError: TextView
    private lateinit var scrollResult: ScrollView
    private lateinit var tvMarriageScore: TextView
    private lateinit var tvScoreLevel: TextView
    private lateinit var tvSummary: TextView
    private lateinit var tvMaleBaZi: TextView
    private lateinit var tvMaleFiveElements: TextView
    private lateinit var tvMaleDayMaster: TextView
    private lateinit var tvMaleZodiac: TextView
    private lateinit var tvFemaleBaZi: TextView
    private lateinit var tvFemaleFiveElements: TextView
    private lateinit var tvFemaleDayMaster: TextView
    private lateinit var tvFemaleZodiac: TextView
    private lateinit var tvElementCompatibility: TextView
    private lateinit var tvZodiacCompatibility: TextView
    private lateinit var tvPalaceCompatibility: TextView
    private lateinit var tvYouthTitle: TextView
    private lateinit var tvYouthDesc: TextView
    private lateinit var tvMiddleTitle: TextView
    private lateinit var tvMiddleDesc: TextView
    private lateinit var tvElderTitle: TextView
    private lateinit var tvElderDesc: TextView
    private lateinit var tvSpouseAppearance: TextView
    private lateinit var tvSpousePersonality: TextView
    private lateinit var tvSpouseCareer: TextView
    private lateinit var tvSpouseBackground: TextView
    private lateinit var tvHarmony: TextView
    private lateinit var tvCommunication: TextView
    private lateinit var tvIntimacy: TextView
    private lateinit var tvFinancialCompatibility: TextView
    /**
     * Container rather than a text view; showResult clears it and adds one generated TextView each
     * time.
     */
    private lateinit var layoutBestMarriageYears: LinearLayout
    private lateinit var tvLuckyColors: TextView
    private lateinit var tvLuckyDirections: TextView
    private lateinit var tvLuckyDates: TextView
    private lateinit var tvCompatibleZodiacs: TextView
    private lateinit var tvIncompatibleZodiacs: TextView
    private lateinit var tvRelationshipAdvice: TextView
    private lateinit var tvConflictResolution: TextView
    private lateinit var tvEnhancementMethods: TextView
    
    // 选择的日期
    private var selectedMaleBirthDate: Calendar? = null
    /**
     * Stays null until the picker returns a date, and submitAnalysis refuses to continue while
     * either date is null.
     */
    private var selectedFemaleBirthDate: Calendar? = null
    
    // 时辰选项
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
     * Matches birthTimeOptions entry by entry, 13 each. Position 0 ("不确定") maps to null so the
     * request carries no time. Any other position gives the start of its two-hour period, e.g.
     * position 1 (子时) gives "23:00".
     */
    private val birthTimeValues = arrayOf(
        null, "23:00", "01:00", "03:00", "05:00", "07:00",
        "09:00", "11:00", "13:00", "15:00", "17:00", "19:00", "21:00"
    )

    /**
     * setContentView must come before initViews, because every findViewById there depends on the
     * inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marriage_fortune)
        
        repository = CalendarRepository.getInstance(this)
        
        initViews()
        setupSpinners()
    }

    private fun initViews() {
        setupTopBar(R.id.topNavigationContainer, "八字合婚")
        
        // 输入控件
        etMaleName = findViewById(R.id.etMaleName)
        tvMaleBirthDate = findViewById(R.id.tvMaleBirthDate)
        spinnerMaleBirthTime = findViewById(R.id.spinnerMaleBirthTime)
        etFemaleName = findViewById(R.id.etFemaleName)
        tvFemaleBirthDate = findViewById(R.id.tvFemaleBirthDate)
        spinnerFemaleBirthTime = findViewById(R.id.spinnerFemaleBirthTime)
        btnSubmit = findViewById(R.id.btnSubmit)
        
        // 结果控件
        progressBar = findViewById(R.id.progressBar)
        tvError = findViewById(R.id.tvError)
        scrollResult = findViewById(R.id.scrollResult)
        tvMarriageScore = findViewById(R.id.tvMarriageScore)
        tvScoreLevel = findViewById(R.id.tvScoreLevel)
        tvSummary = findViewById(R.id.tvSummary)
        tvMaleBaZi = findViewById(R.id.tvMaleBaZi)
        tvMaleFiveElements = findViewById(R.id.tvMaleFiveElements)
        tvMaleDayMaster = findViewById(R.id.tvMaleDayMaster)
        tvMaleZodiac = findViewById(R.id.tvMaleZodiac)
        tvFemaleBaZi = findViewById(R.id.tvFemaleBaZi)
        tvFemaleFiveElements = findViewById(R.id.tvFemaleFiveElements)
        tvFemaleDayMaster = findViewById(R.id.tvFemaleDayMaster)
        tvFemaleZodiac = findViewById(R.id.tvFemaleZodiac)
        tvElementCompatibility = findViewById(R.id.tvElementCompatibility)
        tvZodiacCompatibility = findViewById(R.id.tvZodiacCompatibility)
        tvPalaceCompatibility = findViewById(R.id.tvPalaceCompatibility)
        tvYouthTitle = findViewById(R.id.tvYouthTitle)
        tvYouthDesc = findViewById(R.id.tvYouthDesc)
        tvMiddleTitle = findViewById(R.id.tvMiddleTitle)
        tvMiddleDesc = findViewById(R.id.tvMiddleDesc)
        tvElderTitle = findViewById(R.id.tvElderTitle)
        tvElderDesc = findViewById(R.id.tvElderDesc)
        tvSpouseAppearance = findViewById(R.id.tvSpouseAppearance)
        tvSpousePersonality = findViewById(R.id.tvSpousePersonality)
        tvSpouseCareer = findViewById(R.id.tvSpouseCareer)
        tvSpouseBackground = findViewById(R.id.tvSpouseBackground)
        tvHarmony = findViewById(R.id.tvHarmony)
        tvCommunication = findViewById(R.id.tvCommunication)
        tvIntimacy = findViewById(R.id.tvIntimacy)
        tvFinancialCompatibility = findViewById(R.id.tvFinancialCompatibility)
        layoutBestMarriageYears = findViewById(R.id.layoutBestMarriageYears)
        tvLuckyColors = findViewById(R.id.tvLuckyColors)
        tvLuckyDirections = findViewById(R.id.tvLuckyDirections)
        tvLuckyDates = findViewById(R.id.tvLuckyDates)
        tvCompatibleZodiacs = findViewById(R.id.tvCompatibleZodiacs)
        tvIncompatibleZodiacs = findViewById(R.id.tvIncompatibleZodiacs)
        tvRelationshipAdvice = findViewById(R.id.tvRelationshipAdvice)
        tvConflictResolution = findViewById(R.id.tvConflictResolution)
        tvEnhancementMethods = findViewById(R.id.tvEnhancementMethods)
        
        // 设置日期选择事件（整行可点击）
        findViewById<LinearLayout>(R.id.layoutMaleBirthDate).setOnClickListener {
            showDatePicker(isMale = true)
        }
        
        findViewById<LinearLayout>(R.id.layoutFemaleBirthDate).setOnClickListener {
            showDatePicker(isMale = false)
        }
        
        // 设置提交按钮
        btnSubmit.setOnClickListener {
            submitAnalysis()
        }
    }

    /**
     * One adapter serves both spinners. Both start at position 0, so the time is null unless the
     * user picks one.
     */
    private fun setupSpinners() {
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, birthTimeOptions)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerMaleBirthTime.adapter = adapter
        spinnerFemaleBirthTime.adapter = adapter
    }

    /**
     * Opens on the earlier pick if there is one; otherwise on today's month and day in 1990.
     * Calendar is lenient by default, so on 29 February this rolls to 1 March 1990.
     */
    private fun showDatePicker(isMale: Boolean) {
        val initialDate = if (isMale) {
            selectedMaleBirthDate ?: Calendar.getInstance().apply {
                set(Calendar.YEAR, 1990)
            }
        } else {
            selectedFemaleBirthDate ?: Calendar.getInstance().apply {
                set(Calendar.YEAR, 1990)
            }
        }

        // 使用滚轮日期选择器
        WheelDatePickerDialog.show(this, initialDate) { selectedCalendar ->
            if (isMale) {
                selectedMaleBirthDate = selectedCalendar
                tvMaleBirthDate.text = displayDateFormat.format(selectedCalendar.time)
            } else {
                selectedFemaleBirthDate = selectedCalendar
                tvFemaleBirthDate.text = displayDateFormat.format(selectedCalendar.time)
            }
        }
    }

    /**
     * Checks run in order (male name, male date, female name, female date), and only the first
     * failure is shown. Names are trimmed, so a name of only spaces counts as empty.
     */
    private fun submitAnalysis() {
        // 验证输入
        val maleName = etMaleName.text?.toString()?.trim()
        if (maleName.isNullOrEmpty()) {
            showError("请输入男方姓名")
            return
        }
        if (selectedMaleBirthDate == null) {
            showError("请选择男方出生日期")
            return
        }
        
        val femaleName = etFemaleName.text?.toString()?.trim()
        if (femaleName.isNullOrEmpty()) {
            showError("请输入女方姓名")
            return
        }
        if (selectedFemaleBirthDate == null) {
            showError("请选择女方出生日期")
            return
        }
        
        // The non-null assertions hold because the null checks above return early and nothing else
        // changes these fields in between.
        val maleBirthDate = dateFormat.format(selectedMaleBirthDate!!.time)
        // getOrNull turns an out-of-range position such as Spinner.INVALID_POSITION (-1) into
        // null, the same as choosing "不确定".
        val maleBirthTime = birthTimeValues.getOrNull(spinnerMaleBirthTime.selectedItemPosition)
        val femaleBirthDate = dateFormat.format(selectedFemaleBirthDate!!.time)
        val femaleBirthTime = birthTimeValues.getOrNull(spinnerFemaleBirthTime.selectedItemPosition)
        
        val request = MarriageFortuneRequest(
            maleName = maleName,
            maleBirthDate = maleBirthDate,
            maleBirthTime = maleBirthTime,
            femaleName = femaleName,
            femaleBirthDate = femaleBirthDate,
            femaleBirthTime = femaleBirthTime
        )
        
        loadMarriageFortune(request)
    }

    /**
     * Runs in lifecycleScope, so the coroutine is cancelled when the activity is destroyed. The
     * loading state is set before the suspending call, and the button is disabled to stop a second
     * request while one is pending.
     */
    private fun loadMarriageFortune(request: MarriageFortuneRequest) {
        lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE
            tvError.visibility = View.GONE
            btnSubmit.isEnabled = false
            
            // Suspends until the repository answers. The returned result then goes through the
            // success or failure branch below.
            val result = repository.getMarriageFortune(request)
            
            result.onSuccess { responseData ->
                // 跳转到结果页面
                val intent = Intent(this@MarriageFortuneActivity, MarriageFortuneResultActivity::class.java)
                // The result screen gets the whole response as one JSON string under the key
                // "data_json"; renaming the key here changes what that screen receives.
                intent.putExtra("data_json", gson.toJson(responseData))
                startActivity(intent)
            }
            
            result.onFailure { error ->
                showError(error.message ?: "合婚分析失败")
            }
            
            // Runs after either branch, so the spinner is hidden and the button enabled again even
            // after a successful navigation, leaving the form ready when the user returns.
            progressBar.visibility = View.GONE
            btnSubmit.isEnabled = true
        }
    }

    /**
     * Makes the result panel visible and writes every section of the data into its views.
     */
    private fun showResult(data: MarriageFortuneData) {
        scrollResult.visibility = View.VISIBLE
        
        // 合婚评分
        tvMarriageScore.text = "${data.marriageScore}分"
        tvScoreLevel.text = getScoreLevel(data.marriageScore)
        tvScoreLevel.setTextColor(getScoreColor(data.marriageScore))
        tvSummary.text = data.summary
        
        // 男方信息
        tvMaleBaZi.text = data.maleInfo.bazi
        tvMaleFiveElements.text = data.maleInfo.fiveElements
        // Shown as the day master followed by its strength in parentheses.
        tvMaleDayMaster.text = "${data.maleInfo.dayMaster} (${data.maleInfo.dayMasterStrength})"
        tvMaleZodiac.text = data.maleInfo.zodiac
        
        // 女方信息
        tvFemaleBaZi.text = data.femaleInfo.bazi
        tvFemaleFiveElements.text = data.femaleInfo.fiveElements
        tvFemaleDayMaster.text = "${data.femaleInfo.dayMaster} (${data.femaleInfo.dayMasterStrength})"
        tvFemaleZodiac.text = data.femaleInfo.zodiac
        
        // 合婚分析
        tvElementCompatibility.text = "五行契合度：${data.compatibilityAnalysis.elementCompatibility.score}分\n${data.compatibilityAnalysis.elementCompatibility.description}"
        tvZodiacCompatibility.text = "生肖关系：${data.compatibilityAnalysis.zodiacCompatibility.relationship}\n${data.compatibilityAnalysis.zodiacCompatibility.description}"
        tvPalaceCompatibility.text = "宫位契合度：${data.compatibilityAnalysis.palaceCompatibility.score}分\n${data.compatibilityAnalysis.palaceCompatibility.description}"
        
        // 婚恋阶段
        showMarriageStage(data.lifeStages.youth, tvYouthTitle, tvYouthDesc)
        showMarriageStage(data.lifeStages.middle, tvMiddleTitle, tvMiddleDesc)
        showMarriageStage(data.lifeStages.elder, tvElderTitle, tvElderDesc)
        
        // 理想配偶类型
        tvSpouseAppearance.text = data.spouseTraits.appearance
        tvSpousePersonality.text = data.spouseTraits.personality
        tvSpouseCareer.text = data.spouseTraits.career
        tvSpouseBackground.text = data.spouseTraits.familyBackground
        
        // 婚姻质量预测
        tvHarmony.text = data.marriageQuality.harmony
        tvCommunication.text = data.marriageQuality.communication
        tvIntimacy.text = data.marriageQuality.intimacy
        tvFinancialCompatibility.text = data.marriageQuality.financialCompatibility
        
        // 最佳结婚年份
        layoutBestMarriageYears.removeAllViews()
        val yearsText = TextView(this).apply {
            // A null list shows "暂无", while an empty list gives an empty string, because
            // joinToString on an empty list returns "".
            text = data.bestMarriageYears?.joinToString("、") ?: "暂无"
            textSize = 14f
            setTextColor(Color.parseColor("#333333"))
        }
        layoutBestMarriageYears.addView(yearsText)
        
        // 幸运元素
        tvLuckyColors.text = data.luckyElements.colors?.joinToString("、") ?: "暂无"
        tvLuckyDirections.text = data.luckyElements.directions?.joinToString("、") ?: "暂无"
        tvLuckyDates.text = data.luckyElements.dates?.joinToString("、") ?: "暂无"
        
        // 相合生肖
        tvCompatibleZodiacs.text = data.compatibleZodiacs?.joinToString("、") ?: "暂无"
        tvIncompatibleZodiacs.text = data.incompatibleZodiacs?.joinToString("、") ?: "暂无"
        
        // 婚恋建议
        tvRelationshipAdvice.text = data.marriageAdvice.relationshipTips?.joinToString("\n") { "• $it" } ?: "暂无建议"
        tvConflictResolution.text = data.marriageAdvice.conflictResolution?.joinToString("\n") { "• $it" } ?: "暂无"
        tvEnhancementMethods.text = data.marriageAdvice.enhancementMethods?.joinToString("\n") { "• $it" } ?: "暂无"
        
        // 滚动到顶部
        scrollResult.post {
            scrollResult.scrollTo(0, 0)
        }
    }

    /**
     * The title gets the age range in parentheses. The description and the advice are separated by
     * a blank line.
     */
    private fun showMarriageStage(stage: MarriageStage, tvTitle: TextView, tvDesc: TextView) {
        tvTitle.text = "${stage.title} (${stage.ageRange})"
        tvDesc.text = "${stage.description}\n\n建议：${stage.advice}"
    }

    /**
     * Bands are checked from the highest down and the first match wins: 90 gives "天作之合", 70 gives
     * "中上婚配", 59 gives "需要磨合". Any score below 60, including negative ones, falls into the last
     * band.
     */
    private fun getScoreLevel(score: Int): String {
        return when {
            score >= 90 -> "天作之合"
            score >= 80 -> "上等婚配"
            score >= 70 -> "中上婚配"
            score >= 60 -> "中等婚配"
            else -> "需要磨合"
        }
    }

    /**
     * Uses the same thresholds as getScoreLevel, so the label and its colour stay matched only
     * while both lists change together.
     */
    private fun getScoreColor(score: Int): Int {
        return when {
            score >= 90 -> Color.parseColor("#E91E63")
            score >= 80 -> Color.parseColor("#FF6B35")
            score >= 70 -> Color.parseColor("#FF8E53")
            score >= 60 -> Color.parseColor("#4ECDC4")
            else -> Color.parseColor("#A8A8A8")
        }
    }

    /**
     * Only shows the message. It stays visible until loadMarriageFortune hides it at the start of
     * the next request.
     */
    private fun showError(message: String) {
        tvError.visibility = View.VISIBLE
        tvError.text = message
    }
}
