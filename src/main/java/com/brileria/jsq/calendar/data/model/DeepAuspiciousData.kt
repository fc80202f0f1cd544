package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

// ==================== 吉日测算深度版 ====================

data class DeepAuspiciousData(
    val event: String,
    @SerializedName("recommended_days")
    val recommendedDays: List<RecommendedDay>
)
