package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * 姻缘测算请求数据
 */
data class MarriageFortuneRequest(
    @SerializedName("male_name") val maleName: String,
    @SerializedName("male_birth_date") val maleBirthDate: String,
    @SerializedName("male_birth_time") val maleBirthTime: String?,
    @SerializedName("female_name") val femaleName: String,
    @SerializedName("female_birth_date") val femaleBirthDate: String,
    @SerializedName("female_birth_time") val femaleBirthTime: String?
)
