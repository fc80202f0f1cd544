/*
 * Holds one warning, with risk read from the JSON key risk_type, beside period and advice.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

data class RiskWarning(
    val period: String, // 时间段
    @SerializedName("risk_type")
    val risk: String, // 风险类型
    val advice: String // 建议
)
