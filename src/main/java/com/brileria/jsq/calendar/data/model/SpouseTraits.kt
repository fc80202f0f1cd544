package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * 配偶特征数据类
 */
data class SpouseTraits(
    val appearance: String?,      // 外貌特征
    val personality: String?,     // 性格特征
    val career: String?,          // 职业倾向
    @SerializedName("family_background")
    val familyBackground: String? // 家庭背景
)
