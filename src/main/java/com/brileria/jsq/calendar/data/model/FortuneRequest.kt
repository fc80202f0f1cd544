package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

// 八字算命请求模型
data class FortuneRequest(
    val name: String,
    val gender: String,
    @SerializedName("birth_date")
    val birthDate: String,
    @SerializedName("birth_time")
    val birthTime: String?, // 可选
    @SerializedName("birth_place")
    val birthPlace: String? // 可选
)
