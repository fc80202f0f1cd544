package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * 取名请求数据类
 * @param surname 姓氏
 * @param gender 性别
 * @param birthDate 出生日期
 * @param birthTime 出生时间 (可为空)
 * @param style 取名风格，默认traditional
 * @param count 生成名字数量，默认10
 */
data class NamingRequest(
    val surname: String,
    val gender: String,
    @SerializedName("birth_date") val birthDate: String,
    @SerializedName("birth_time") val birthTime: String?,
    val style: String? = "traditional",
    val count: Int = 10
)
