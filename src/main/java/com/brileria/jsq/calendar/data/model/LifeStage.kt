package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

// 人生阶段
data class LifeStage(
    @SerializedName("age_range")
    val ageRange: String?,
    val title: String?,
    val description: String?,
    val score: Int = 0,
    val advice: String?
)
