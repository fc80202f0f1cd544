/*
 * Holds marriage guidance as three nullable string lists, each read from a snake_case key and
 * defaulting to empty.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

data class MarriageAdvice(
    @SerializedName("relationship_tips")
    val relationshipTips: List<String>? = emptyList(),
    @SerializedName("conflict_resolution")
    val conflictResolution: List<String>? = emptyList(),
    @SerializedName("enhancement_methods")
    val enhancementMethods: List<String>? = emptyList()
)
