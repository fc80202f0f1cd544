/*
 * Logs the result of a permission request. Only the storage request code is acted on; any other
 * code, including the location one, is ignored.
 */
package com.brileria.jsq.utils

import android.content.pm.PackageManager
import android.util.Log

object PermissionUtils {
    private const val TAG = "PermissionUtils"
    const val PERMISSION_REQUEST_CODE_STORAGE = 1002
    const val PERMISSION_REQUEST_CODE_LOCATION = 1003
    
    /**
     * 处理权限请求结果
     */
    fun handlePermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE_STORAGE -> {
                // Only the first result is read, and an empty array is treated as denied.
                val isGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                Log.i(TAG, "存储权限申请结果: $isGranted")
            }
        }
    }
}
