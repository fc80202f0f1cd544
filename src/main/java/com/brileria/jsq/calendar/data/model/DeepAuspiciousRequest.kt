package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * Deep auspicious type request parameters
 */
data class DeepAuspiciousRequest(
    val event: String,  // 事件类型代码
    @SerializedName("start_date")
    val startDate: String,
    @SerializedName("end_date")
    val endDate: String,
    @SerializedName("city_id")
    val cityId: String
)
