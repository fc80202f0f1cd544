/*
 * Gson-mapped compatibility result that groups the element, zodiac and palace analyses, each read
 * from a snake_case JSON key.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

data class CompatibilityAnalysis(
    @SerializedName("element_compatibility")
    val elementCompatibility: ElementCompatibility,
    @SerializedName("zodiac_compatibility")
    val zodiacCompatibility: ZodiacCompatibility,
    @SerializedName("palace_compatibility")
    val palaceCompatibility: PalaceCompatibility
)
