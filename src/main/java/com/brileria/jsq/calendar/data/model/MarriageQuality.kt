package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * 婚姻质量评估
 */
data class MarriageQuality(
    val harmony: String?,          // 和谐度
    val communication: String?,    // 沟通度
    val intimacy: String?,         // 亲密度
    @SerializedName("financial_compatibility")
    val financialCompatibility: String?
)
