package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * 财运预测数据类
 */
data class WealthFortuneData(
    val bazi: String?,            // 用户八字
    @SerializedName("five_elements")
    val fiveElements: String?,    // 五行属性
    @SerializedName("wealth_element")
    val wealthElement: String?,   // 财运五行
    val zodiac: String?,          // 生肖
    val summary: String?,         // 综合运势摘要
    @SerializedName("wealth_score")
    val wealthScore: Int = 0,     // 财运指数
    
    // 人生阶段
    @SerializedName("life_stages")
    val lifeStages: LifeStages,   // 人生阶段信息
    
    // 财运类型
    @SerializedName("wealth_types")
    val wealthTypes: WealthTypes, // 财运类型信息
    
    // 财富高峰期
    @SerializedName("peak_periods")
    val peakPeriods: List<PeakPeriod>? = emptyList(),  // 财富高峰期
    
    // 风险预警
    @SerializedName("risk_warnings")
    val riskWarnings: List<RiskWarning>? = emptyList(), // 风险预警
    
    // 幸运元素
    @SerializedName("lucky_elements")
    val luckyElements: LuckyElements, // 幸运元素
    
    // 投资理财建议
    @SerializedName("investment_advice")
    val investmentAdvice: InvestmentAdvice // 投资理财建议
)
