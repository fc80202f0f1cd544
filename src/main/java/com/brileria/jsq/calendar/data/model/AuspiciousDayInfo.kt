package com.brileria.jsq.calendar.data.model

/**
 * 吉日信息 - 用于吉日择选功能
 */
data class AuspiciousDayInfo(
    val date: String,
    val lunarDate: String,
    val suitable: List<String>,
    val avoid: List<String>,
    val dayQuality: String?,
    val ganzhi: String?
)
