/*
 * Describes one kind of wealth read from JSON, where only the description is required, and derives
 * a strength label from its score.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

data class WealthType(
    val title: String? = null,    // 标题
    val score: Int? = null,       // 评分
    val description: String,      // 描述
    val advice: String? = null,   // 建议
    @SerializedName("suitable_fields") val suitableFields: List<String>? = null,  // 适合领域
    val caution: String? = null   // 注意事项
) {
    // 根据评分生成强度描述
    val strength: String get() = when {
        // Thresholds are tested from the highest down, so a score of 75 fails 80 and gets 较强,
        // while a null score or one under 60 falls to 一般.
        score != null && score >= 80 -> "强"
        score != null && score >= 70 -> "较强"
        score != null && score >= 60 -> "中等"
        else -> "一般"
    }
}
