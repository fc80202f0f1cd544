/*
 * Holds process-wide, replaceable calendar settings: the city values, a launcher that by default
 * starts CalendarEntryActivity, and the actions object the entry screen's buttons call. The fields
 * are volatile, so a write on one thread is seen by other threads.
 */
package com.brileria.jsq

import android.content.Intent

object CalendarFeature {
    @Volatile
    var cityId: String = "北京"

    @Volatile
    var cityName: String = "北京"

    @Volatile
    var launcher: CalendarLauncher = CalendarLauncher { activity ->
        activity.startActivity(Intent(activity, CalendarEntryActivity::class.java))
    }

    @Volatile
    var actions: CalendarEntryActions = DefaultCalendarActions()

    fun setCityInfo(cityId: String, cityName: String) {
        this.cityId = cityId
        this.cityName = cityName
    }
}
