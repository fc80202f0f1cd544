package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * 起名建议
 */
data class NameSuggestion(
    val name: String,              // 完整名字
    @SerializedName("given_name")
    val givenName: String,         // 名
    val meaning: String,           // 寓意
    @SerializedName("five_elements")
    val fiveElements: String,      // 五行属性
    val strokes: Int,              // 笔画数
    val score: Int                 // 评分
)
