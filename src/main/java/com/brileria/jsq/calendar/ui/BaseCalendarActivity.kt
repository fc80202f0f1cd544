/*
 * Base for calendar screens. It lets content draw beneath the status bar, then pushes a top bar
 * down by the status bar's height and wires a back button and title if the layout has them.
 */
package com.brileria.jsq.calendar.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brileria.jsq.R

abstract class BaseCalendarActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBar()
    }

    protected fun setupStatusBar() {
        val decorView = window.decorView
        decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        )
    }

    protected fun getStatusBarHeight(): Int {
        // Looks up the platform's own dimension and returns 0 when it is missing, which leaves the
        // bar unpadded.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    protected fun setupTopBar(containerId: Int, title: String) {
        // Call after setContentView, because before that every lookup is null and the safe calls
        // do nothing. btnBack and tvTitle are found anywhere in the layout, not only inside
        // containerId.
        val topBar = findViewById<View>(containerId)
        topBar?.setPadding(0, getStatusBarHeight(), 0, 0)

        val ivBack = findViewById<ImageView>(R.id.btnBack)
        ivBack?.setOnClickListener { finish() }

        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle?.text = title
    }
}
