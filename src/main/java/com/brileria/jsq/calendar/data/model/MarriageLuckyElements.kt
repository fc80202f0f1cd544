package com.brileria.jsq.calendar.data.model

/**
 * 婚姻吉运元素
 */
data class MarriageLuckyElements(
    val colors: List<String>? = emptyList(),
    val directions: List<String>? = emptyList(),
    val dates: List<String>? = emptyList()
)
