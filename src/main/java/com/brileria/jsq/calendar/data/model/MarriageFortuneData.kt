package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * 姻缘测算数据
 */
data class MarriageFortuneData(
    @SerializedName("male_info") val maleInfo: PersonInfo,
    @SerializedName("female_info") val femaleInfo: PersonInfo,
    val summary: String?,
    @SerializedName("marriage_score") val marriageScore: Int = 0,
    @SerializedName("compatibility_analysis") val compatibilityAnalysis: CompatibilityAnalysis,
    @SerializedName("life_stages") val lifeStages: MarriageLifeStages,
    @SerializedName("spouse_traits") val spouseTraits: SpouseTraits,
    @SerializedName("marriage_quality") val marriageQuality: MarriageQuality,
    @SerializedName("best_marriage_years") val bestMarriageYears: List<String>? = emptyList(),
    @SerializedName("lucky_elements") val luckyElements: MarriageLuckyElements,
    @SerializedName("compatible_zodiacs") val compatibleZodiacs: List<String>? = emptyList(),
    @SerializedName("incompatible_zodiacs") val incompatibleZodiacs: List<String>? = emptyList(),
    @SerializedName("marriage_advice") val marriageAdvice: MarriageAdvice
)
