package com.brileria.jsq.calendar.data.model

/**
 * 起名数据
 */
data class NamingData(
    val surname: String,           // 姓氏
    val names: List<NameSuggestion> // 名字建议列表
)
