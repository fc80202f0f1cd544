package com.brileria.jsq.update.model

import com.google.gson.annotations.SerializedName

// ========== 应用商店信息 ==========
data class AppStoreInfo(
    @SerializedName("name") val name: String,
    @SerializedName("package_name") val packageName: String,
    @SerializedName("url") val url: String
)
