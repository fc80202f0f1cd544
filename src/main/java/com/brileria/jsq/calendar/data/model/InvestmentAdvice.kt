/*
 * Holds investment guidance with every field nullable; best_timing maps from a snake_case key.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

data class InvestmentAdvice(
    val suitable: List<String>? = null,
    val avoid: List<String>? = null,
    val principles: List<String>? = null,
    @SerializedName("best_timing")
    val bestTiming: String? = null,
    val strategy: String? = null
) {
    // 提供安全访问方法
    val suitableInvestments: List<String>
        get() = suitable ?: emptyList()
    
    /**
     * Like suitableInvestments, this returns an empty list instead of null.
     */
    val avoidInvestments: List<String>
        get() = avoid ?: emptyList()
}
