package com.brileria.jsq.update.model

import com.google.gson.annotations.SerializedName

// ========== 版本信息 ==========
data class VersionInfo(
    @SerializedName("latest_version_code") val latestVersionCode: Int,
    @SerializedName("latest_version_name") val latestVersionName: String,
    @SerializedName("update_required") val updateRequired: Boolean,
    @SerializedName("update_message") val updateMessage: String,
    @SerializedName("download_url") val downloadUrl: String?,
    @SerializedName("app_stores") val appStores: List<AppStoreInfo> = emptyList()
)
