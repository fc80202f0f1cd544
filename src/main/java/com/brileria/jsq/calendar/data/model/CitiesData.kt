package com.brileria.jsq.calendar.data.model

/**
 * 城市列表API数据体
 */
data class CitiesData(
    val cities: List<String>
)
