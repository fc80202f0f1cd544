/*
 * Wraps one private SharedPreferences file, app_prefs, in typed get, put and remove calls that
 * take a Context each time. Writes use apply, so they reach memory at once and disk later.
 */
package com.brileria.jsq.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * 应用级 SharedPreferences 读写工具
 */
object SharedPreferencesUtils {
    private const val PREFS_NAME = "app_prefs"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun putBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        prefs(context).getBoolean(key, defaultValue)

    fun putString(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    /**
     * The elvis keeps the return type non-null whatever getString gives back.
     */
    fun getString(context: Context, key: String, defaultValue: String): String =
        prefs(context).getString(key, defaultValue) ?: defaultValue

    fun remove(context: Context, key: String) {
        prefs(context).edit().remove(key).apply()
    }
}
