/*
 * Holds a replaceable, volatile launcher that by default opens PhotoSearchActivity.
 */
package com.brileria.jsq

import android.content.Intent

/**
 * 拍照搜题功能的集成点，[launcher] 可被替换。
 */
object PhotoSearchFeature {

    @Volatile
    var launcher: PhotoSearchLauncher = PhotoSearchLauncher { activity ->
        activity.startActivity(Intent(activity, PhotoSearchActivity::class.java))
    }
}
