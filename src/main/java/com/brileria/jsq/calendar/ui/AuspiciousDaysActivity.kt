/*
 * Hosts the auspicious-day picker. A category fragment shows first, and a per-event list fragment
 * is then pushed on the back stack. The title tracks which of the two is shown.
 */
package com.brileria.jsq.calendar.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.brileria.jsq.R

class AuspiciousDaysActivity : BaseCalendarActivity() {

    /**
     * Defaults to 北京 when the launching intent has no cityId, and is passed to both fragments and
     * to the analysis screen.
     */
    private var cityId: String = "北京"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auspicious_days)

        cityId = intent.getStringExtra("cityId") ?: "北京"

        setupTopBar(R.id.topNavigationContainer, "择吉日")
        // A list fragment restored after recreation keeps its event in the title.
        (supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? AuspiciousListFragment)
            ?.arguments?.getString(AuspiciousListFragment.ARG_EVENT)
            ?.let { findViewById<TextView>(R.id.tvTitle).text = "择吉日 - $it" }

        // Runs only on first creation, because after recreation the fragment manager restores the
        // shown fragment, and replacing it would throw away a restored list.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, AuspiciousCategoryFragment.newInstance(cityId))
                .commit()
        }
    }

    fun showEventList(event: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, AuspiciousListFragment.newInstance(cityId, event))
            .addToBackStack(null)
            .commit()
        findViewById<TextView>(R.id.tvTitle).text = "择吉日 - $event"
    }

    fun showDeepAnalysis() {
        val intent = Intent(this, AuspiciousDeepAnalysisActivity::class.java)
        intent.putExtra("cityId", cityId)
        startActivity(intent)
    }

    /**
     * Back-stack entries come from showEventList, so a pop goes back toward the category screen
     * and the title drops its event.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            findViewById<TextView>(R.id.tvTitle).text = "择吉日"
        } else {
            super.onBackPressed()
        }
    }
}
