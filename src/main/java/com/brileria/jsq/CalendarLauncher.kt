/*
 * Single-method interface, so a lambda can open the calendar from an activity.
 */
package com.brileria.jsq

import androidx.appcompat.app.AppCompatActivity

fun interface CalendarLauncher {
    fun launch(activity: AppCompatActivity)
}
