/*
 * Describes one person's chart profile read from JSON: snake_case keys map to fields through
 * SerializedName, and the nested spouse and peach-blossom details are optional objects.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

/**
 * Both star lists default to empty in Kotlin constructor calls but are still nullable, so readers
 * must handle null.
 */
data class PersonInfo(
    val name: String?,
    val bazi: String?,
    @SerializedName("five_elements") val fiveElements: String?,
    @SerializedName("day_master") val dayMaster: String?,
    @SerializedName("day_master_strength") val dayMasterStrength: String?,
    @SerializedName("useful_god") val usefulGod: String? = null,
    val zodiac: String?,
    @SerializedName("spouse_palace") val spousePalace: SpousePalace? = null,
    @SerializedName("spouse_star") val spouseStar: SpouseStar? = null,
    @SerializedName("peach_blossom") val peachBlossom: PeachBlossom? = null,
    @SerializedName("auspicious_stars") val auspiciousStars: List<String>? = emptyList(),
    @SerializedName("inauspicious_stars") val inauspiciousStars: List<String>? = emptyList()
)
