package com.brileria.jsq.update

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import com.brileria.jsq.update.model.AppStoreInfo
import com.brileria.jsq.update.model.VersionInfo
import kotlinx.coroutines.launch

/**
 * 版本更新管理器
 * 负责版本检查、更新提示对话框和页面跳转
 */
object UpdateManager {

    private const val TAG = "UpdateManager"

    /**
     * 检查版本更新并显示对话框
     *
     * @param activity 宿主 Activity
     * @param onComplete 检查完成后的回调（无论成功失败）
     */
    fun checkForUpdate(activity: AppCompatActivity, onComplete: () -> Unit) {
        // The coroutine runs on the activity's lifecycle scope, so the check is cancelled if the
        // activity is destroyed before it finishes.
        activity.lifecycleScope.launch {
            try {
                Log.i(TAG, "开始检查版本更新...")

                // 获取当前版本号
                val packageInfo = try {
                    // Flags of 0 ask only for basic package data, which is enough to read the
                    // version code and version name.
                    activity.packageManager.getPackageInfo(activity.packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.e(TAG, "无法获取应用版本信息", e)
                    return@launch
                }

                // On API 28 and above the long version code is narrowed to Int, so the comparison
                // below works on the same Int type on every API level; older APIs only expose the
                // deprecated Int field.
                val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode.toInt()
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode
                }
                // versionName can be null, so it falls back to "unknown"; the version code is
                // always a number and needs no default.
                val currentVersionName = packageInfo.versionName ?: "unknown"

                Log.i(TAG, "当前版本: $currentVersionName ($currentVersionCode)")

                // 调用版本检查 API
                val repository = CalendarRepository(activity.applicationContext)
                // Failures reported through the Result go to the else branch below, and anything
                // thrown instead is caught by the outer catch.
                val result = repository.checkVersion(currentVersionCode, currentVersionName)

                if (result.isSuccess) {
                    val versionInfo = result.getOrThrow()
                    Log.i(TAG, "版本检查成功: 最新版本 ${versionInfo.latestVersionName} (${versionInfo.latestVersionCode})")

                    // 对比版本号
                    if (versionInfo.latestVersionCode > currentVersionCode) {
                        // 发现新版本
                        Log.i(TAG, "发现新版本，是否强制更新: ${versionInfo.updateRequired}")

                        // 非强制更新时检查 24 小时内是否已提示过
                        val shouldShow = if (versionInfo.updateRequired) {
                            // 强制更新，每次都提示
                            true
                        } else {
                            // 非强制更新，检查 24 小时内是否已提示过
                            shouldRemindOptionalUpdate(activity, versionInfo.latestVersionCode)
                        }

                        // Example: a required update always shows. An optional one shows only when
                        // shouldRemindOptionalUpdate allows it, so if "later" was tapped 5 hours
                        // ago for this same version, nothing appears.
                        if (shouldShow) {
                            // 显示更新对话框
                            showUpdateDialog(activity, versionInfo)
                        } else {
                            Log.i(TAG, "24小时内已提示过，跳过本次提醒")
                        }
                    } else {
                        Log.i(TAG, "当前已是最新版本")
                    }
                } else {
                    val exception = result.exceptionOrNull()
                    // The automatic check only logs failures and shows nothing to the user, unlike
                    // checkUpdateManually, which shows a toast.
                    Log.w(TAG, "版本检查失败: ${exception?.message}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "checkForUpdate异常", e)
            } finally {
                // This runs after success, failure, a caught exception and the early return when
                // package info is missing, so a caller waiting on onComplete always continues.
                onComplete()
            }
        }
    }

    /**
     * 手动检查版本更新
     * 有新版本时显示更新对话框，否则调用 onLatestVersion 回调
     */
    fun checkUpdateManually(activity: AppCompatActivity, onLatestVersion: () -> Unit) {
        // This manual variant skips the 24-hour limit, so every newer version shows the dialog.
        // Each failure is reported by a toast, and there is no completion callback.
        activity.lifecycleScope.launch {
            try {
                // 获取当前版本号
                val packageInfo = try {
                    activity.packageManager.getPackageInfo(activity.packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    // This returns before any network call, and the user sees the same failure
                    // toast as for a failed request.
                    Toast.makeText(activity, R.string.update_failed, Toast.LENGTH_SHORT).show()
                    return@launch
                }

                val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode.toInt()
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode
                }
                val currentVersionName = packageInfo.versionName ?: "unknown"

                // 调用版本检查 API
                val repository = CalendarRepository(activity.applicationContext)
                val result = repository.checkVersion(currentVersionCode, currentVersionName)

                if (result.isSuccess) {
                    val versionInfo = result.getOrThrow()
                    // Equal codes count as up to date: only a strictly greater server code opens
                    // the dialog, and otherwise onLatestVersion fires.
                    if (versionInfo.latestVersionCode > currentVersionCode) {
                        showUpdateDialog(activity, versionInfo)
                    } else {
                        // 当前已是最新版本，通过回调通知
                        onLatestVersion()
                    }
                } else {
                    Toast.makeText(activity, R.string.update_failed, Toast.LENGTH_SHORT).show()
                    Log.e(TAG, "手动检查版本失败", result.exceptionOrNull())
                }
            } catch (e: Exception) {
                Toast.makeText(activity, R.string.update_failed, Toast.LENGTH_SHORT).show()
                Log.e(TAG, "checkUpdateManually异常", e)
            }
        }
    }

    /**
     * 检查非强制更新是否需要提醒（24小时限制）
     */
    private fun shouldRemindOptionalUpdate(activity: Activity, latestVersionCode: Int): Boolean {
        // This uses the same preference file and keys that saveLastRemindTime writes; the two must
        // stay in step or the limit stops working.
        val prefs = activity.getSharedPreferences(
            "calculator_prefs",
            Context.MODE_PRIVATE
        )
        // The default of 0 means "never reminded", so the elapsed time is far above 24 hours and
        // the check passes. A missing stored version defaults to latestVersionCode, so that case
        // also reaches the time check.
        val lastRemindTime = prefs.getLong(
            "update_last_remind_time",
            0L
        )

        // A "later" given to another version does not hold back this one.
        if (prefs.getInt("update_last_remind_version", latestVersionCode) != latestVersionCode) return true

        // Example: a reminder for the same version 10 hours ago gives 36,000,000 ms, which is
        // below 86,400,000, so the result is false. After 25 hours the difference is 90,000,000
        // ms, so the result is true.
        val currentTime = System.currentTimeMillis()
        val twentyFourHoursMs = 24 * 60 * 60 * 1000L
        // Integer division truncates, so 23 h 59 min is logged as 23; this value is used only in
        // the log.
        val hoursSinceLastRemind = (currentTime - lastRemindTime) / (1000 * 60 * 60)

        // If the clock is set back before the stored time, the difference is negative and counts
        // as under 24 hours, so the reminder stays suppressed.
        if (currentTime - lastRemindTime < twentyFourHoursMs) {
            Log.i(TAG, "距离上次提醒 $hoursSinceLastRemind 小时，跳过本次提醒")
            return false
        }

        return true
    }

    /**
     * 显示更新对话框
     */
    private fun showUpdateDialog(activity: Activity, versionInfo: VersionInfo) {
        try {
            val inflater = LayoutInflater.from(activity)
            // The view is inflated without a parent because AlertDialog supplies the container
            // through setView.
            val dialogView = inflater.inflate(R.layout.dialog_update, null)

            val tvVersionName = dialogView.findViewById<TextView>(R.id.tvVersionName)
            val tvUpdateMessage = dialogView.findViewById<TextView>(R.id.tvUpdateMessage)
            val btnUpdate = dialogView.findViewById<Button>(R.id.btnUpdate)
            val btnLater = dialogView.findViewById<Button>(R.id.btnLater)

            // 设置版本名称
            tvVersionName.text = activity.getString(R.string.update_new_version, versionInfo.latestVersionName)

            // 设置更新说明
            tvUpdateMessage.text = versionInfo.updateMessage

            // 创建对话框
            val dialogBuilder = AlertDialog.Builder(activity)
                .setView(dialogView)
                .setCancelable(!versionInfo.updateRequired)

            // The dialog can be cancelled only for optional updates, so back and outside taps
            // cannot close a required one. Closing it that way saves no reminder time, so it can
            // reappear on the next automatic check. The dialog is created before the listeners are
            // set because they dismiss it.
            val dialog = dialogBuilder.create()

            // 设置更新按钮点击事件
            btnUpdate.setOnClickListener {
                // Dismiss first so the dialog does not stay attached to the activity while the
                // store or browser opens. A required update's dialog stays, so returning without
                // installing still blocks the app.
                if (!versionInfo.updateRequired) dialog.dismiss()
                // This is called for both kinds of update; for a required one the dialog stays
                // behind the store or browser.
                navigateToAppStore(activity, versionInfo)
            }

            // 设置稍后按钮
            if (versionInfo.updateRequired) {
                // 强制更新时隐藏稍后按钮
                btnLater.visibility = View.GONE
            } else {
                // Only this path records a reminder. Time and version are saved together, so the
                // 24-hour limit applies just to this version.
                btnLater.setOnClickListener {
                    // 保存提醒时间
                    saveLastRemindTime(activity, versionInfo.latestVersionCode)
                    dialog.dismiss()
                }
            }

            // 显示对话框
            dialog.show()
            // This log line is reached only after show(). An error while inflating or showing
            // lands in the catch, and then no dialog appears.
            Log.i(TAG, "显示更新对话框: ${versionInfo.latestVersionName}, 强制更新: ${versionInfo.updateRequired}")
        } catch (e: Exception) {
            Log.e(TAG, "显示更新对话框失败", e)
        }
    }

    /**
     * 保存最后提醒时间（用于24小时限制）
     */
    private fun saveLastRemindTime(activity: Activity, versionCode: Int) {
        val prefs = activity.getSharedPreferences(
            "calculator_prefs",
            Context.MODE_PRIVATE
        )
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later read in the same process already sees the new values.
        prefs.edit()
            .putLong(
                "update_last_remind_time",
                System.currentTimeMillis()
            )
            .putInt("update_last_remind_version", versionCode)
            .apply()
        Log.i(TAG, "已保存提醒时间")
    }

    /**
     * 跳转到应用商店
     * 按 appStores 顺序尝试，均不可用时使用浏览器下载
     */
    private fun navigateToAppStore(activity: Activity, versionInfo: VersionInfo) {
        // 尝试打开各应用商店
        for (store in versionInfo.appStores) {
            // Stores are tried in the order of the server's list. The first one that opens wins,
            // and the later ones are not attempted.
            if (tryOpenAppStore(activity, store)) {
                Log.i(TAG, "成功跳转到应用商店: ${store.name}")
                return
            }
        }

        // 所有应用商店都不可用，打开浏览器下载
        val downloadUrl = versionInfo.downloadUrl
        // The browser fallback is used only when the download URL is present and not blank;
        // otherwise control goes straight to the toast.
        if (!downloadUrl.isNullOrBlank() && tryOpenBrowser(activity, downloadUrl)) {
            Log.i(TAG, "成功跳转到浏览器下载")
            return
        }

        // 无法打开任何应用商店或浏览器
        Toast.makeText(activity, R.string.update_cannot_open_store, Toast.LENGTH_LONG).show()
        Log.w(TAG, "无法打开任何应用商店或浏览器")
    }

    /**
     * 尝试打开指定应用商店
     * @return 是否成功打开
     */
    private fun tryOpenAppStore(activity: Activity, store: AppStoreInfo): Boolean {
        return try {
            // 检查应用商店是否已安装
            if (isAppInstalled(activity, store.packageName)) {
                // setPackage pins the intent to this store, so no other app that handles the URL
                // can take it. If the store cannot handle it, ActivityNotFoundException returns
                // false and the next store is tried.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(store.url)).apply {
                    setPackage(store.packageName)
                }
                activity.startActivity(intent)
                true
            } else {
                Log.i(TAG, "应用商店未安装: ${store.name}")
                false
            }
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "无法打开应用商店: ${store.name}", e)
            false
        } catch (e: Exception) {
            // Any other error also returns false, so one broken store entry does not stop the
            // loop.
            Log.e(TAG, "打开应用商店异常: ${store.name}", e)
            false
        }
    }

    /**
     * 尝试在浏览器中打开URL
     * @return 是否成功打开
     */
    private fun tryOpenBrowser(activity: Activity, url: String): Boolean {
        return try {
            // No package is set, so the system picks any app that handles the URL. If there is
            // none, the resulting ActivityNotFoundException is caught by the general catch below.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(intent)
            true
        } catch (e: Exception) {
            Log.e(TAG, "无法打开浏览器", e)
            false
        }
    }

    /**
     * 检查应用是否已安装
     */
    private fun isAppInstalled(activity: Activity, packageName: String): Boolean {
        return try {
            // Only whether the package exists matters; the returned info is discarded, and
            // NameNotFoundException signals that the app is absent.
            activity.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
