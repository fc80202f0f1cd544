/*
 * Shows a marriage compatibility result screen built from a JSON string passed in the launching
 * intent. onCreate inflates the layout, binds every view reference in initViews, then
 * loadDataFromIntent parses the JSON with Gson into MarriageFortuneData and passes it to
 * showResult. showResult fills each screen section inside its own try/catch, so an exception in
 * one section is logged and the remaining sections are still filled. Missing or unparseable data
 * shows a toast and closes the activity. Two parallel helpers turn the overall score into a label
 * and a matching text colour.
 */
package com.brileria.jsq.calendar.ui

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.model.MarriageFortuneData

class MarriageFortuneResultActivity : BaseCalendarActivity() {

    /**
     * These lateinit view fields are assigned only in initViews; reading any of them before that
     * runs throws UninitializedPropertyAccessException.
     */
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

    private lateinit var tvElementScore: TextView
    private lateinit var tvElementCompatibility: TextView
    private lateinit var tvZodiacScore: TextView
    private lateinit var tvZodiacCompatibility: TextView
    private lateinit var tvPalaceScore: TextView
    private lateinit var tvPalaceCompatibility: TextView

    /**
     * The three stage score views are bound but showResult hides all of them, so each life stage
     * shows only its title and description.
     */
    private lateinit var tvYouthTitle: TextView
    private lateinit var tvYouthDesc: TextView
    private lateinit var tvYouthScore: TextView
    private lateinit var tvMiddleTitle: TextView
    private lateinit var tvMiddleDesc: TextView
    private lateinit var tvMiddleScore: TextView
    private lateinit var tvElderTitle: TextView
    private lateinit var tvElderDesc: TextView
    private lateinit var tvElderScore: TextView

    private lateinit var tvSpouseAppearance: TextView
    private lateinit var tvSpousePersonality: TextView
    private lateinit var tvSpouseCareer: TextView
    private lateinit var tvSpouseBackground: TextView

    private lateinit var tvHarmony: TextView
    private lateinit var tvCommunication: TextView
    private lateinit var tvIntimacy: TextView
    private lateinit var tvFinancialCompatibility: TextView

    /**
     * Unlike the other fields, this is a container whose children are rebuilt by showResult, one
     * TextView per best marriage year.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marriage_fortune_result)

        // initViews must run before loadDataFromIntent because showResult writes to the lateinit
        // fields; in the reverse order every section would throw, be caught by its own catch
        // block, and leave a blank screen.
        initViews()
        loadDataFromIntent()
    }

    private fun initViews() {
        setupTopBar(R.id.topNavigationContainer, "八字合婚结果")

        // 总评
        tvMarriageScore = findViewById(R.id.tvMarriageScore)
        tvScoreLevel = findViewById(R.id.tvScoreLevel)
        tvSummary = findViewById(R.id.tvSummary)

        // 男方信息
        tvMaleBaZi = findViewById(R.id.tvMaleBaZi)
        tvMaleFiveElements = findViewById(R.id.tvMaleFiveElements)
        tvMaleDayMaster = findViewById(R.id.tvMaleDayMaster)
        tvMaleZodiac = findViewById(R.id.tvMaleZodiac)

        // 女方信息
        tvFemaleBaZi = findViewById(R.id.tvFemaleBaZi)
        tvFemaleFiveElements = findViewById(R.id.tvFemaleFiveElements)
        tvFemaleDayMaster = findViewById(R.id.tvFemaleDayMaster)
        tvFemaleZodiac = findViewById(R.id.tvFemaleZodiac)

        // 合婚分析
        tvElementScore = findViewById(R.id.tvElementScore)
        tvElementCompatibility = findViewById(R.id.tvElementCompatibility)
        tvZodiacScore = findViewById(R.id.tvZodiacScore)
        tvZodiacCompatibility = findViewById(R.id.tvZodiacCompatibility)
        tvPalaceScore = findViewById(R.id.tvPalaceScore)
        tvPalaceCompatibility = findViewById(R.id.tvPalaceCompatibility)

        // 人生阶段
        tvYouthTitle = findViewById(R.id.tvYouthTitle)
        tvYouthDesc = findViewById(R.id.tvYouthDesc)
        tvYouthScore = findViewById(R.id.tvYouthScore)
        tvMiddleTitle = findViewById(R.id.tvMiddleTitle)
        tvMiddleDesc = findViewById(R.id.tvMiddleDesc)
        tvMiddleScore = findViewById(R.id.tvMiddleScore)
        tvElderTitle = findViewById(R.id.tvElderTitle)
        tvElderDesc = findViewById(R.id.tvElderDesc)
        tvElderScore = findViewById(R.id.tvElderScore)

        // 配偶特征
        tvSpouseAppearance = findViewById(R.id.tvSpouseAppearance)
        tvSpousePersonality = findViewById(R.id.tvSpousePersonality)
        tvSpouseCareer = findViewById(R.id.tvSpouseCareer)
        tvSpouseBackground = findViewById(R.id.tvSpouseBackground)

        // 婚姻质量
        tvHarmony = findViewById(R.id.tvHarmony)
        tvCommunication = findViewById(R.id.tvCommunication)
        tvIntimacy = findViewById(R.id.tvIntimacy)
        tvFinancialCompatibility = findViewById(R.id.tvFinancialCompatibility)

        // 最佳婚期和开运要素
        layoutBestMarriageYears = findViewById(R.id.layoutBestMarriageYears)
        tvLuckyColors = findViewById(R.id.tvLuckyColors)
        tvLuckyDirections = findViewById(R.id.tvLuckyDirections)
        tvLuckyDates = findViewById(R.id.tvLuckyDates)

        // 生肖配对
        tvCompatibleZodiacs = findViewById(R.id.tvCompatibleZodiacs)
        tvIncompatibleZodiacs = findViewById(R.id.tvIncompatibleZodiacs)

        // 婚姻建议
        tvRelationshipAdvice = findViewById(R.id.tvRelationshipAdvice)
        tvConflictResolution = findViewById(R.id.tvConflictResolution)
        tvEnhancementMethods = findViewById(R.id.tvEnhancementMethods)
    }

    private fun loadDataFromIntent() {
        // The extra key must match what the launching screen put into the intent; a missing extra
        // yields null here.
        val jsonString = intent.getStringExtra("data_json")
        // finish() only schedules the activity to close and does not stop this method, so the
        // return is needed to skip parsing when there is no data.
        if (jsonString == null) {
            Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        try {
            // The full JSON payload is written to the debug log on every launch.
            Log.d("MarriageFortuneResult", "Parsing JSON: $jsonString")

            // 使用更宽松的 Gson 配置
            val gson = GsonBuilder()
                .setLenient()
                .serializeNulls()
                .create()

            // Gson fills fields by reflection, so nested objects missing from the JSON can end up
            // null even where the Kotlin type is non-null; showResult's per-section catch blocks
            // absorb the resulting exceptions.
            val data = gson.fromJson(jsonString, MarriageFortuneData::class.java)

            Log.d("MarriageFortuneResult", "Parse successful")
            // fromJson can return null, for example when the input is the literal null; the !!
            // turns that into a NullPointerException, which the catch below handles like any other
            // parse failure.
            showResult(data!!)
        } catch (e: Exception) {
            Log.e("MarriageFortuneResult", "Parse error: ${e.message}", e)
            Log.e("MarriageFortuneResult", "JSON content: $jsonString")

            val errorMsg = "数据解析失败\n\n" +
                          "错误详情:\n" +
                          "${e.javaClass.simpleName}: ${e.message}\n\n" +
                          "请检查后端返回的数据格式"

            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun showResult(data: MarriageFortuneData) {
        // 总评
        try {
            // The score is an Int, and the same value drives the text, the level label and its
            // colour; for example, 85 gives "85分", the label 非常匹配 and the colour #FF4081.
            tvMarriageScore.text = "${data.marriageScore}分"
            tvScoreLevel.text = getScoreLevel(data.marriageScore)
            tvScoreLevel.setTextColor(getScoreColor(data.marriageScore))
            // The fallback applies only to null; an empty summary string is shown as empty.
            tvSummary.text = data.summary ?: "暂无总结"
        } catch (e: Exception) {
            Log.e("MarriageFortuneResult", "Error showing basic info", e)
        }

        // 男方信息
        try {
            tvMaleBaZi.text = data.maleInfo.bazi ?: "未知"
            tvMaleFiveElements.text = data.maleInfo.fiveElements ?: "未知"
            // Each part falls back on its own, so a present day master with a null strength shows
            // as "<dayMaster> (未知)".
            tvMaleDayMaster.text = "${data.maleInfo.dayMaster ?: "未知"} (${data.maleInfo.dayMasterStrength ?: "未知"})"
            tvMaleZodiac.text = data.maleInfo.zodiac ?: "未知"
        } catch (e: Exception) {
            Log.e("MarriageFortuneResult", "Error showing male info", e)
        }

        // 女方信息
        try {
            tvFemaleBaZi.text = data.femaleInfo.bazi ?: "未知"
            tvFemaleFiveElements.text = data.femaleInfo.fiveElements ?: "未知"
            tvFemaleDayMaster.text = "${data.femaleInfo.dayMaster ?: "未知"} (${data.femaleInfo.dayMasterStrength ?: "未知"})"
            tvFemaleZodiac.text = data.femaleInfo.zodiac ?: "未知"
        } catch (e: Exception) {
            Log.e("MarriageFortuneResult", "Error showing female info", e)
        }

        // 合婚分析
        try {
            tvElementScore.text = "${data.compatibilityAnalysis.elementCompatibility.score}分"
            tvElementCompatibility.text = data.compatibilityAnalysis.elementCompatibility.description ?: "暂无描述"

            // Despite its name, tvZodiacScore shows the relationship text rather than a number;
            // only the element and palace scores get the 分 suffix.
            tvZodiacScore.text = data.compatibilityAnalysis.zodiacCompatibility.relationship ?: "未知"
            tvZodiacCompatibility.text = data.compatibilityAnalysis.zodiacCompatibility.description ?: "暂无描述"

            tvPalaceScore.text = "${data.compatibilityAnalysis.palaceCompatibility.score}分"
            tvPalaceCompatibility.text = data.compatibilityAnalysis.palaceCompatibility.description ?: "暂无描述"
        } catch (e: Exception) {
            Log.e("MarriageFortuneResult", "Error showing compatibility analysis", e)
        }

        // 人生阶段
        try {
            tvYouthTitle.text = "${data.lifeStages.youth.title ?: "早年"} (${data.lifeStages.youth.ageRange ?: "未知"})"
            tvYouthDesc.text = data.lifeStages.youth.description ?: "暂无描述"
            // The score views are hidden again on every call, so even a layout that shows them by
            // default stays hidden here.
            tvYouthScore.visibility = View.GONE

            tvMiddleTitle.text = "${data.lifeStages.middle.title ?: "中年"} (${data.lifeStages.middle.ageRange ?: "未知"})"
            tvMiddleDesc.text = data.lifeStages.middle.description ?: "暂无描述"
            tvMiddleScore.visibility = View.GONE

            tvElderTitle.text = "${data.lifeStages.elder.title ?: "晚年"} (${data.lifeStages.elder.ageRange ?: "未知"})"
            tvElderDesc.text = data.lifeStages.elder.description ?: "暂无描述"
            tvElderScore.visibility = View.GONE
        } catch (e: Exception) {
            Log.e("MarriageFortuneResult", "Error showing life stages", e)
        }

        // 配偶特征
        try {
            tvSpouseAppearance.text = data.spouseTraits.appearance ?: "暂无"
            tvSpousePersonality.text = data.spouseTraits.personality ?: "暂无"
            tvSpouseCareer.text = data.spouseTraits.career ?: "暂无"
            tvSpouseBackground.text = data.spouseTraits.familyBackground ?: "暂无"
        } catch (e: Exception) {
            Log.e("MarriageFortuneResult", "Error showing spouse traits", e)
        }

        // 婚姻质量
        try {
            tvHarmony.text = data.marriageQuality.harmony ?: "暂无"
            tvCommunication.text = data.marriageQuality.communication ?: "暂无"
            tvIntimacy.text = data.marriageQuality.intimacy ?: "暂无"
            tvFinancialCompatibility.text = data.marriageQuality.financialCompatibility ?: "暂无"
        } catch (e: Exception) {
            Log.e("MarriageFortuneResult", "Error showing marriage quality", e)
        }

        // 最佳婚期
        try {
            // Clearing first keeps repeated calls from duplicating rows; a null or empty list
            // leaves the container with no children.
            layoutBestMarriageYears.removeAllViews()
            data.bestMarriageYears?.forEach { year ->
                addBestMarriageYearItem(year)
            }
        } catch (e: Exception) {
            Log.e("MarriageFortuneResult", "Error showing best marriage years", e)
        }

        // 开运要素
        try {
            // A null list falls back to 暂无, but an empty list joins to an empty string and leaves
            // the view blank, unlike the advice lists below; items are separated by 、.
            tvLuckyColors.text = data.luckyElements.colors?.joinToString("、") ?: "暂无"
            tvLuckyDirections.text = data.luckyElements.directions?.joinToString("、") ?: "暂无"
            tvLuckyDates.text = data.luckyElements.dates?.joinToString("、") ?: "暂无"
        } catch (e: Exception) {
            Log.e("MarriageFortuneResult", "Error showing lucky elements", e)
        }

        // 生肖配对
        try {
            tvCompatibleZodiacs.text = data.compatibleZodiacs?.joinToString("、") ?: "暂无"
            tvIncompatibleZodiacs.text = data.incompatibleZodiacs?.joinToString("、") ?: "暂无"
        } catch (e: Exception) {
            Log.e("MarriageFortuneResult", "Error showing zodiac compatibility", e)
        }

        // 婚姻建议
        try {
            // takeIf maps an empty list to null so it also reaches the fallback; each tip becomes
            // a bullet line, so ["a","b"] becomes "• a\n• b".
            tvRelationshipAdvice.text = data.marriageAdvice.relationshipTips?.takeIf { it.isNotEmpty() }
                ?.joinToString("\n") { "• $it" } ?: "暂无建议"
            tvConflictResolution.text = data.marriageAdvice.conflictResolution?.takeIf { it.isNotEmpty() }
                ?.joinToString("\n") { "• $it" } ?: "暂无"
            tvEnhancementMethods.text = data.marriageAdvice.enhancementMethods?.takeIf { it.isNotEmpty() }
                ?.joinToString("\n") { "• $it" } ?: "暂无"
        } catch (e: Exception) {
            Log.e("MarriageFortuneResult", "Error showing marriage advice", e)
        }
    }

    /**
     * Builds one bullet row per year. The textSize setter takes scaled pixels, while setPadding
     * takes raw pixels, so the 8-pixel vertical padding will look smaller on dense screens.
     */
    private fun addBestMarriageYearItem(year: String) {
        val textView = TextView(this).apply {
            text = "• $year"
            textSize = 14f
            setTextColor(Color.parseColor("#333333"))
            setPadding(0, 8, 0, 8)
        }
        layoutBestMarriageYears.addView(textView)
    }

    /**
     * Thresholds are checked from high to low and the first match wins: 90 or more is the top
     * label, 60 gives 一般匹配, and 59 or anything lower, including negatives, falls to 需要磨合.
     */
    private fun getScoreLevel(score: Int): String {
        return when {
            score >= 90 -> "天作之合"
            score >= 80 -> "非常匹配"
            score >= 70 -> "比较匹配"
            score >= 60 -> "一般匹配"
            else -> "需要磨合"
        }
    }

    /**
     * This uses the same cut-offs as getScoreLevel so that each label keeps its colour; changing
     * the thresholds in only one of the two helpers would pair labels with the wrong colours. The
     * colour strings are parsed again on every call.
     */
    private fun getScoreColor(score: Int): Int {
        return when {
            score >= 90 -> Color.parseColor("#E91E63")
            score >= 80 -> Color.parseColor("#FF4081")
            score >= 70 -> Color.parseColor("#FF80AB")
            score >= 60 -> Color.parseColor("#F8BBD0")
            else -> Color.parseColor("#A8A8A8")
        }
    }
}
