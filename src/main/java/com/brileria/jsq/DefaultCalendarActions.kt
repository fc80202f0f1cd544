/*
 * Opens each calendar-related screen by building an explicit Intent for it and starting it from
 * the given activity. City values are read from CalendarFeature at the moment of each call. A
 * changed city therefore reaches the next screen opened without rebuilding this object.
 */
package com.brileria.jsq

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.brileria.jsq.calendar.ui.AlmanacActivity
import com.brileria.jsq.calendar.ui.AuspiciousDaysActivity
import com.brileria.jsq.calendar.ui.CalendarActivity
import com.brileria.jsq.calendar.ui.FortuneTellingActivity
import com.brileria.jsq.calendar.ui.NamingActivity
import com.brileria.jsq.calendar.ui.WeatherMainActivity

class DefaultCalendarActions : CalendarEntryActions {
    override fun openCalendar(activity: AppCompatActivity) {
        activity.startActivity(Intent(activity, CalendarActivity::class.java).apply {
            putExtra("cityId", CalendarFeature.cityId)
        })
    }

    override fun openAlmanac(activity: AppCompatActivity) {
        activity.startActivity(Intent(activity, AlmanacActivity::class.java).apply {
            putExtra("cityId", CalendarFeature.cityId)
        })
    }

    /**
     * Only the weather screen receives the city name, and it gets the id as well.
     */
    override fun openWeather(activity: AppCompatActivity) {
        activity.startActivity(
            Intent(activity, WeatherMainActivity::class.java).apply {
                putExtra("cityId", CalendarFeature.cityId)
                putExtra("cityName", CalendarFeature.cityName)
            }
        )
    }

    override fun openAuspiciousDays(activity: AppCompatActivity) {
        activity.startActivity(Intent(activity, AuspiciousDaysActivity::class.java).apply {
            putExtra("cityId", CalendarFeature.cityId)
        })
    }

    /**
     * This screen and the naming screen are started without any extras.
     */
    override fun openFortuneTelling(activity: AppCompatActivity) {
        activity.startActivity(Intent(activity, FortuneTellingActivity::class.java))
    }

    override fun openNaming(activity: AppCompatActivity) {
        activity.startActivity(Intent(activity, NamingActivity::class.java))
    }
}
