/*
 * Holds the name, gender and birth details that Gson writes as a wealth fortune request, where
 * birth time and place may be null.
 */
package com.brileria.jsq.calendar.data.model

import com.google.gson.annotations.SerializedName

data class WealthFortuneRequest(
    val name: String,
    val gender: String,
    @SerializedName("birthDate")
    val birthDate: String,
    @SerializedName("birthTime")
    val birthTime: String?,
    @SerializedName("birthPlace")
    val birthPlace: String?
)
