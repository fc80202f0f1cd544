/*
 * Escapes HTML special characters such as < and & with the Android helper.
 */
package com.brileria.jsq.calendar.ui

import android.text.TextUtils

internal fun htmlEncode(text: String): String {
    return TextUtils.htmlEncode(text)
}
