/*
 * Pairs the regular income entry as mainWealth with the windfall entry as sideWealth, and both are
 * required.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

data class WealthTypes(
    @SerializedName("regular_income") val mainWealth: WealthType,  // 劳动收入
    @SerializedName("windfall") val sideWealth: WealthType         // 偏财运势
)
