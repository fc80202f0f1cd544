package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * 婚姻人生阶段
 */
data class MarriageStage(
    @SerializedName("age_range")
    val ageRange: String?,
    val title: String?,
    val description: String?,
    val advice: String?
)
