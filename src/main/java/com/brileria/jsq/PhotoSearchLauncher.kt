/*
 * Lambda-compatible single-method interface that opens photo search from an activity.
 */
package com.brileria.jsq

import androidx.appcompat.app.AppCompatActivity

/** 启动“拍照搜题”界面的函数式接口。 */
fun interface PhotoSearchLauncher {
    fun launch(activity: AppCompatActivity)
}
