/*
 * Gates write access to external storage by API level. On Android 10 and later both checks return
 * true without asking; below that the code checks WRITE_EXTERNAL_STORAGE and, if it is missing,
 * either shows a rationale dialog whose confirm button sends the system request, or sends the
 * request at once. Both request paths use one shared request code, so the Activity must pass its
 * onRequestPermissionsResult arguments to handlePermissionResult, which only reads results
 * carrying that code. A false return from the request method means the outcome arrives later
 * through that callback.
 */
package com.brileria.jsq.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * 存储权限工具类
 * 用于管理 WRITE_EXTERNAL_STORAGE 权限，确保旧系统（Android 6-9）可以安全使用存储功能
 */
object StoragePermissionUtils {
    private const val TAG = "StoragePermissionUtils"
    
    // 权限请求码
    const val STORAGE_PERMISSION_REQUEST_CODE = 1001
    
    /**
     * 检查是否有存储权限
     * @param context 上下文
     * @return true表示已有权限，false表示没有权限
     */
    fun hasStoragePermission(context: Context): Boolean {
        // Android 10 (Q) 及以上系统不需要申请存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.i(TAG, "Android 10及以上系统不需要申请存储权限")
            return true
        }
        
        // Android 6.0 (M) 到 Android 9 (P) 需要检查权限
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    /**
     * 请求存储权限（如果需要）
     * @param activity Activity 实例
     * @param rationaleMessage 权限说明消息
     * @return true表示已有权限或不需要权限，false表示需要请求权限
     */
    fun requestStoragePermissionIfNeeded(
        activity: Activity,
        rationaleMessage: String = "需要存储权限来保存数据"
    ): Boolean {
        // Android 10 (Q) 及以上系统不需要申请存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.i(TAG, "Android 10及以上系统不需要申请存储权限")
            return true
        }
        
        // 检查是否已有权限
        if (hasStoragePermission(activity)) {
            Log.i(TAG, "已有存储权限")
            return true
        }
        
        // 检查是否应该显示权限说明
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // 显示解释对话框
            AlertDialog.Builder(activity)
                .setTitle("需要权限")
                .setMessage(rationaleMessage)
                .setPositiveButton("确定") { _, _ ->
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        STORAGE_PERMISSION_REQUEST_CODE
                    )
                }
                .setNegativeButton("取消") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
            // The dialog does not block, so this returns before the user answers; choosing cancel
            // sends no request, so no result callback follows.
            return false
        } else {
            // 直接请求权限
            Log.i(TAG, "申请存储权限")
            // Reached on a first request, or after the user has chosen not to be asked again, in
            // which case the system denies without showing a prompt.
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                STORAGE_PERMISSION_REQUEST_CODE
            )
            return false
        }
    }
    
    /**
     * 处理权限请求结果
     * 在 Activity 的 onRequestPermissionsResult 中调用
     * @param requestCode 请求码
     * @param permissions 请求的权限数组
     * @param grantResults 结果数组
     * @return true表示授予了权限，false表示拒绝了权限
     */
    fun handlePermissionResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        // Results carrying any other request code are ignored and produce false.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            for (i in permissions.indices) {
                if (permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    // Index i pairs a permission with its result: for permissions [READ, WRITE]
                    // and grantResults [GRANTED, DENIED] the loop stops at index 1 and returns
                    // false. Empty arrays skip the loop and also give false.
                    return grantResults[i] == PackageManager.PERMISSION_GRANTED
                }
            }
        }
        return false
    }
}
