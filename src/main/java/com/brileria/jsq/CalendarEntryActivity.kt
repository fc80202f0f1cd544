/*
 * Shows a menu screen whose back icon closes it and whose six buttons each pass this activity to
 * the matching method of CalendarFeature.actions. That property is read when a button is clicked,
 * so the destinations depend on whatever actions object is installed at that moment. The window is
 * laid out behind the status bar, and the top navigation bar is then padded by the status bar
 * height so it sits below it.
 */
package com.brileria.jsq

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton

class CalendarEntryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupStatusBar()
        setContentView(R.layout.activity_calendar_entry)

        // Needed because of the fullscreen layout flags; without it the navigation bar would be
        // drawn under the status bar.
        findViewById<LinearLayout>(R.id.topNavigationContainer).setPadding(
            0,
            getStatusBarHeight(),
            0,
            0
        )

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        findViewById<MaterialButton>(R.id.buttonCalendar).setOnClickListener {
            CalendarFeature.actions.openCalendar(this)
        }
        findViewById<MaterialButton>(R.id.buttonAlmanac).setOnClickListener {
            CalendarFeature.actions.openAlmanac(this)
        }
        findViewById<MaterialButton>(R.id.buttonWeather).setOnClickListener {
            CalendarFeature.actions.openWeather(this)
        }
        findViewById<MaterialButton>(R.id.buttonAuspiciousDays).setOnClickListener {
            CalendarFeature.actions.openAuspiciousDays(this)
        }
        findViewById<MaterialButton>(R.id.buttonFortuneTelling).setOnClickListener {
            CalendarFeature.actions.openFortuneTelling(this)
        }
        findViewById<MaterialButton>(R.id.buttonNaming).setOnClickListener {
            CalendarFeature.actions.openNaming(this)
        }
    }

    private fun setupStatusBar() {
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    private fun getStatusBarHeight(): Int {
        // Looks up the platform dimension by name; an id of 0 means it was not found, and then no
        // padding is added.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }
}
