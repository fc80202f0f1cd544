package com.brileria.jsq.calendar.data.model

// 幸运元素
data class LuckyElements(
    val colors: List<String>? = emptyList(),
    val directions: List<String>? = emptyList(),
    val numbers: List<Int>? = emptyList(),
    val items: List<String>? = null
) {
    // 提供一个安全访问该列表的属性，如果 items 为 null，则返回空列表
    val industries: List<String>
        get() = items ?: emptyList()
}
