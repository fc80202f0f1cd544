/*
 * Shows a wealth-fortune analysis that arrives as a JSON string in the intent extra "data_json".
 * onCreate inflates the layout, binds every view to the lateinit fields, then parses the JSON into
 * WealthFortuneData with Gson and passes it to showResult, which fills each section of the screen.
 * initViews must run before loading, because showResult writes straight into those fields. A
 * missing extra or a parse failure shows a toast and closes the screen, while a failure inside one
 * display section is only logged.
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
import com.brileria.jsq.calendar.data.model.LifeStage
import com.brileria.jsq.calendar.data.model.PeakPeriod
import com.brileria.jsq.calendar.data.model.RiskWarning
import com.brileria.jsq.calendar.data.model.WealthFortuneData

/**
 * 财运分析结果页面
 */
class WealthFortuneResultActivity : BaseCalendarActivity() {
    
    // 顶部信息
    private lateinit var tvWealthScore: TextView
    /**
     * Receives both the level word and a matching text color, each picked from the same score
     * thresholds.
     */
    private lateinit var tvScoreLevel: TextView
    private lateinit var tvBaZi: TextView
    private lateinit var tvFiveElements: TextView
    private lateinit var tvWealthElement: TextView
    private lateinit var tvZodiac: TextView
    private lateinit var tvSummary: TextView
    
    // 人生阶段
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
    
    // 流年运势
    private lateinit var layoutPeakPeriods: LinearLayout
    /**
     * Containers for rows inflated at runtime, one row per peak period or risk warning.
     */
    private lateinit var layoutRiskWarnings: LinearLayout
    
    // 开运要点
    private lateinit var tvLuckyColors: TextView
    private lateinit var tvLuckyDirections: TextView
    private lateinit var tvLuckyNumbers: TextView
    private lateinit var tvLuckyIndustries: TextView
    
    // 投资理财
    private lateinit var tvSuitableInvestments: TextView
    private lateinit var tvAvoidInvestments: TextView
    private lateinit var tvBestTiming: TextView
    private lateinit var tvStrategy: TextView
    
    /**
     * The order matters: the content view must be set before initViews can find the views, and the
     * views must be bound before loadDataFromIntent fills them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wealth_fortune_result)
        
        initViews()
        loadDataFromIntent()
    }
    
    private fun initViews() {
        // Sets the top bar in the container with this id and gives it the page title.
        setupTopBar(R.id.topNavigationContainer, "财运分析结果")
        
        // 顶部信息
        tvWealthScore = findViewById(R.id.tvWealthScore)
        tvScoreLevel = findViewById(R.id.tvScoreLevel)
        tvBaZi = findViewById(R.id.tvBaZi)
        tvFiveElements = findViewById(R.id.tvFiveElements)
        tvWealthElement = findViewById(R.id.tvWealthElement)
        tvZodiac = findViewById(R.id.tvZodiac)
        tvSummary = findViewById(R.id.tvSummary)
        
        // 人生阶段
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
        
        // 流年运势
        layoutPeakPeriods = findViewById(R.id.layoutPeakPeriods)
        layoutRiskWarnings = findViewById(R.id.layoutRiskWarnings)
        
        // 开运要点
        tvLuckyColors = findViewById(R.id.tvLuckyColors)
        tvLuckyDirections = findViewById(R.id.tvLuckyDirections)
        tvLuckyNumbers = findViewById(R.id.tvLuckyNumbers)
        tvLuckyIndustries = findViewById(R.id.tvLuckyIndustries)
        
        // 投资理财
        tvSuitableInvestments = findViewById(R.id.tvSuitableInvestments)
        tvAvoidInvestments = findViewById(R.id.tvAvoidInvestments)
        tvBestTiming = findViewById(R.id.tvBestTiming)
        tvStrategy = findViewById(R.id.tvStrategy)
    }
    
    /**
     * Reads the JSON, parses it and hands the object to showResult. On any failure it leaves
     * through finish(), so no half-filled screen stays open.
     */
    private fun loadDataFromIntent() {
        val jsonString = intent.getStringExtra("data_json")
        
        // Without the extra there is nothing to show, so the user gets a short toast and the
        // activity closes.
        if (jsonString == null) {
            Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        
        try {
            // Logs the full raw JSON at debug level, so a parse failure can be compared with the
            // exact input.
            Log.d("WealthFortuneResult", "Parsing JSON: $jsonString")
            // 添加 Gson 配置以处理不规范的JSON
            val gson = GsonBuilder()
                .setLenient()
                .serializeNulls()
                .create()
            // Lenient mode lets Gson accept JSON that does not strictly follow the standard
            // instead of throwing at once.
            val data = gson.fromJson(jsonString, WealthFortuneData::class.java)
            Log.d("WealthFortuneResult", "Parse successful")
            // If fromJson returns null, for example on empty input, the !! throws here and the
            // catch below handles it.
            showResult(data!!)
        } catch (e: Exception) {
            Log.e("WealthFortuneResult", "Parse error: ${e.message}", e)
            Log.e("WealthFortuneResult", "JSON content: $jsonString")
            // The long toast shows the exception class and message, so a malformed response is
            // visible on the device and not only in the log.
            Toast.makeText(this, "数据解析失败\n\n错误详情:\n${e.javaClass.simpleName}: ${e.message}\n\n请检查后端返回的数据格式", Toast.LENGTH_LONG).show()
            finish()
        }
    }
    
    /**
     * Each section has its own try/catch, so an exception in one section, such as a missing nested
     * object, is logged and the later sections are still filled.
     */
    private fun showResult(data: WealthFortuneData) {
        try {
            // 顶部信息
            tvWealthScore.text = "${data.wealthScore}分"
            tvScoreLevel.text = getScoreLevel(data.wealthScore)
            tvScoreLevel.setTextColor(getScoreColor(data.wealthScore))
            
            // Each null text field falls back to a fixed placeholder, so no TextView keeps its
            // layout default.
            tvBaZi.text = data.bazi ?: "未知"
            tvFiveElements.text = data.fiveElements ?: "未知"
            tvWealthElement.text = data.wealthElement ?: "未知"
            tvZodiac.text = data.zodiac ?: "未知"
            tvSummary.text = data.summary ?: "暂无总结"
        } catch (e: Exception) {
            Log.e("WealthFortuneResult", "Error showing basic info", e)
        }
        
        try {
            // 人生阶段
            showLifeStage(data.lifeStages.youth, tvYouthTitle, tvYouthDesc, tvYouthScore, tvYouthAdvice)
            showLifeStage(data.lifeStages.middle, tvMiddleTitle, tvMiddleDesc, tvMiddleScore, tvMiddleAdvice)
            showLifeStage(data.lifeStages.elder, tvElderTitle, tvElderDesc, tvElderScore, tvElderAdvice)
        } catch (e: Exception) {
            Log.e("WealthFortuneResult", "Error showing life stages", e)
        }
        
        try {
            // 正财偏财
            tvMainWealthStrength.text = data.wealthTypes.mainWealth.strength
            tvMainWealthDesc.text = data.wealthTypes.mainWealth.description ?: "暂无描述"
            tvMainWealthAdvice.text = data.wealthTypes.mainWealth.advice ?: "持续努力，稳定发展"
            
            tvSideWealthStrength.text = data.wealthTypes.sideWealth.strength
            tvSideWealthDesc.text = data.wealthTypes.sideWealth.description ?: "暂无描述"
            // The advice text is chained through two fallbacks: advice, then caution, then the
            // fixed text, whichever is first non-null.
            tvSideWealthAdvice.text = data.wealthTypes.sideWealth.advice ?: data.wealthTypes.sideWealth.caution ?: "谨慎投资"
        } catch (e: Exception) {
            Log.e("WealthFortuneResult", "Error showing wealth types", e)
        }
        
        try {
            // 亨通期
            layoutPeakPeriods.removeAllViews()
            data.peakPeriods?.forEach { period ->
                addPeakPeriodItem(period)
            }
        } catch (e: Exception) {
            Log.e("WealthFortuneResult", "Error showing peak periods", e)
        }
        
        try {
            // 风险期
            layoutRiskWarnings.removeAllViews()
            data.riskWarnings?.forEach { warning ->
                addRiskWarningItem(warning)
            }
        } catch (e: Exception) {
            Log.e("WealthFortuneResult", "Error showing risk warnings", e)
        }
        
        try {
            // 开运要点
            tvLuckyColors.text = data.luckyElements.colors?.joinToString("、") ?: "暂无"
            tvLuckyDirections.text = data.luckyElements.directions?.joinToString("、") ?: "暂无"
            tvLuckyNumbers.text = data.luckyElements.numbers?.joinToString("、") ?: "暂无"
            
            // industries is joined without a null check, and an empty list joins to "", which the
            // when below turns into 暂无.
            val industries = data.luckyElements.industries.joinToString("、")
            tvLuckyIndustries.text = when {
                industries.isNotEmpty() -> industries
                else -> "暂无"
            }
        } catch (e: Exception) {
            Log.e("WealthFortuneResult", "Error showing lucky elements", e)
        }
        
        try {
            // 投资理财
            tvSuitableInvestments.text = if (data.investmentAdvice.suitableInvestments.isNotEmpty()) {
                // Each item becomes one bullet line, for example ["A","B"] gives "• A\n• B".
                data.investmentAdvice.suitableInvestments.joinToString("\n") { "• $it" }
            } else {
                "暂无建议"
            }
            tvAvoidInvestments.text = if (data.investmentAdvice.avoidInvestments.isNotEmpty()) {
                data.investmentAdvice.avoidInvestments.joinToString("\n") { "• $it" }
            } else {
                "暂无"
            }
            tvBestTiming.text = data.investmentAdvice.bestTiming ?: "根据个人情况灵活调整"
            // Falls back from strategy to the principles as bullet lines and then to a fixed text,
            // using the first value that is non-null.
            tvStrategy.text = data.investmentAdvice.strategy 
                ?: data.investmentAdvice.principles?.joinToString("\n") { "• $it" }
                ?: "稳健投资，长期规划"
        } catch (e: Exception) {
            Log.e("WealthFortuneResult", "Error showing investment advice", e)
        }
    }
    
    /**
     * Writes one life stage into its four views. The title has the form "title (ageRange)" and the
     * score has 分 added.
     */
    private fun showLifeStage(stage: LifeStage, tvTitle: TextView, tvDesc: TextView, tvScore: TextView, tvAdvice: TextView) {
        tvTitle.text = "${stage.title} (${stage.ageRange})"
        tvDesc.text = stage.description
        tvScore.text = "${stage.score}分"
        tvAdvice.text = stage.advice
    }
    
    /**
     * Inflates one peak-period row, fills it and appends it to layoutPeakPeriods, so rows appear
     * in list order.
     */
    private fun addPeakPeriodItem(period: PeakPeriod) {
        // The parent is passed so the row gets the container's layout params, but attachToRoot is
        // false because addView attaches it at the end.
        val itemView = layoutInflater.inflate(R.layout.item_peak_period, layoutPeakPeriods, false)
        
        val tvPeriod = itemView.findViewById<TextView>(R.id.tvPeriod)
        val tvDescription = itemView.findViewById<TextView>(R.id.tvDescription)
        val tvAdvice = itemView.findViewById<TextView>(R.id.tvAdvice)
        
        // When a type is present it is appended after " - ", for example period "P" with type "T"
        // shows "P - T". Otherwise only the period is shown.
        tvPeriod.text = if (period.type != null) {
            "${period.period} - ${period.type}"
        } else {
            period.period
        }
        tvDescription.text = period.description
        
        // The advice line is removed with GONE when there is no advice, so the row takes no space
        // for it.
        if (period.advice != null) {
            tvAdvice.text = period.advice
            tvAdvice.visibility = View.VISIBLE
        } else {
            // Setting GONE explicitly keeps the row's state independent of the visibility set in
            // the item layout.
            tvAdvice.visibility = View.GONE
        }
        
        layoutPeakPeriods.addView(itemView)
    }
    
    /**
     * Builds one risk-warning row the same way as the peak-period rows, but all three fields are
     * assigned directly, with no fallback and no hidden line.
     */
    private fun addRiskWarningItem(warning: RiskWarning) {
        val itemView = layoutInflater.inflate(R.layout.item_risk_warning, layoutRiskWarnings, false)
        
        val tvPeriod = itemView.findViewById<TextView>(R.id.tvPeriod)
        val tvRisk = itemView.findViewById<TextView>(R.id.tvRisk)
        val tvAdvice = itemView.findViewById<TextView>(R.id.tvAdvice)
        
        tvPeriod.text = warning.period
        tvRisk.text = warning.risk
        tvAdvice.text = warning.advice
        
        layoutRiskWarnings.addView(itemView)
    }
    
    /**
     * Checks the bands from the highest down, so the first threshold met decides the level: 85
     * fails 90 and meets 80, so it gives 优秀, and anything below 60, including negative scores,
     * gives 一般.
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
     * Uses the same thresholds as getScoreLevel, so the level text and its color always change
     * together at 90, 80, 70 and 60.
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
}
