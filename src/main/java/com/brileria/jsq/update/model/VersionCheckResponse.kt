package com.brileria.jsq.update.model

import com.google.gson.annotations.SerializedName

// ========== API 响应模型 ==========
data class VersionCheckResponse(
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: VersionInfo?
)
