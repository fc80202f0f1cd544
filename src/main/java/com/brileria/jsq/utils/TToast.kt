/*
 * Shows a short toast through the application context rather than the caller's.
 */
package com.brileria.jsq.utils

import android.content.Context
import android.widget.Toast

/**
 * 短提示
 */
object TToast {
    fun show(context: Context, msg: String) {
        Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT).show()
    }
}
