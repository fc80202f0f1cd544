/*
 * Carries a fortune reading that Gson fills from snake_case JSON keys, covering the
 * eight-character chart, five elements, zodiac, constellation, summary, life areas and lucky
 * picks.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * The first five texts are declared non-null, while the personality, career, wealth, relationship
 * and health texts and both lucky lists are nullable.
 */
data class FortuneData(
    @SerializedName("bazi")
    val baZi: String,                // 八字
    @SerializedName("five_elements")
    val fiveElements: String,        // 五行
    @SerializedName("zodiac")
    val zodiac: String,              // 生肖
    @SerializedName("constellation")
    val constellation: String,       // 星座
    @SerializedName("fate_summary")
    val fateSummary: String,         // 命理总结
    @SerializedName("personality")
    val personality: String?,        // 性格特征
    @SerializedName("career")
    val career: String?,             // 事业运势
    @SerializedName("wealth")
    val wealth: String?,             // 财富运势
    @SerializedName("relationship")
    val relationship: String?,       // 感情运势
    @SerializedName("health")
    val health: String?,             // 健康运势
    @SerializedName("lucky_numbers")
    val luckyNumbers: List<Int>?,    // 幸运数字
    @SerializedName("lucky_colors")
    val luckyColors: List<String>?   // 幸运颜色
)
