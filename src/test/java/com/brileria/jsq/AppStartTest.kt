/*
 * Robolectric tests of how the app starts. launch opens the activity an Intent names, and
 * nextActivity lets the main looper run and then launches whatever the app started.
 * startFromLauncher chains these from the splash screen until no further activity starts, handing
 * each screen to a callback. The tests use these helpers to check the first and second start, the
 * privacy agreement's checkbox rule, an ad answer that comes after the splash was left, and the
 * grid cards that open the tools.
 */
package com.brileria.jsq

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.brileria.jsq.calendar.data.remote.CalendarApiClient
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Opens the activity that [intent] names, as the system would. */
fun launch(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
        .setup().get()

/** The next activity the app started, launched; null when it started none. */
fun nextActivity(): Activity? {
    // Running the pending work first means a startActivity posted by a handler is recorded before
    // the shadow application is asked.
    shadowOf(Looper.getMainLooper()).idle()
    val app = ApplicationProvider.getApplicationContext<MyApplication>()
    // nextStartedActivity removes the intent it returns, so each call sees only activities started
    // since the last call.
    return shadowOf(app).nextStartedActivity?.let { launch(it) }
}

/** The launcher's start: splash, the agreement when not yet agreed (ticked and agreed), the ad, the grid. */
fun startFromLauncher(onScreen: (Activity) -> Unit = {}): Activity {
    // Each pass of the loop reports the current screen, acts on it, then moves to whatever it
    // started.
    var screen: Activity = launch(Intent(ApplicationProvider.getApplicationContext(), SplashActivity::class.java))
    while (true) {
        if (screen is SplashActivity) {
            // wait until the splash ad shows (or the splash has moved on)
            repeat(30) {
                // Up to 30 half-second steps, 15 seconds of looper time in all, until 广告 is
                // visible or the splash is finishing. Once either holds, the remaining passes do
                // nothing.
                if ("广告" !in visibleTexts(screen.window.decorView) && !screen.isFinishing) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                }
            }
        }
        // Each screen is reported once, after that wait, so a splash is captured with its ad
        // showing.
        onScreen(screen)
        // The box is ticked before the click, because agreeing without the tick only shows a
        // toast, as agreementNeedsTheCheckbox checks.
        if (screen is PrivacyAgreementActivity) {
            screen.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
            screen.findViewById<Button>(R.id.btn_agree).performClick()
        } else if (screen is SplashActivity) {
            // The splash gets another 15 seconds of looper time to start its next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        }
        // The loop returns the first screen that starts nothing; on a completed start that is the
        // grid.
        screen = nextActivity() ?: return screen
    }
}

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app get() = ApplicationProvider.getApplicationContext<MyApplication>()

    @Before
    fun setUp() = resetSingletons()

    @Test
    fun firstStartAgreesThenReachesTheGridAndTheSecondStartSkipsTheAgreement() {
        val seen = mutableListOf<String>()
        val grid = startFromLauncher { seen += it.javaClass.simpleName }
        // A first start shows the splash twice: before the agreement and again after agreeing.
        assertEquals(listOf("SplashActivity", "PrivacyAgreementActivity", "SplashActivity", "FeatureGridActivity"), seen)
        assertTrue(grid is FeatureGridActivity)
        assertTrue(app.isPrivacyAgreed())

        seen.clear()
        // The agreement is now stored, so the second run goes from the splash straight to the
        // grid.
        startFromLauncher { seen += it.javaClass.simpleName }
        assertEquals(listOf("SplashActivity", "FeatureGridActivity"), seen)
    }

    @Test
    fun agreementNeedsTheCheckboxAndRefusingClosesIt() {
        launch(Intent(app, SplashActivity::class.java))
        val agreement = nextActivity() as PrivacyAgreementActivity
        val policy = agreement.findViewById<WebView>(R.id.webViewPrivacyPolicy)
        // The policy page is loaded into the WebView as soon as the agreement screen opens.
        assertEquals("https://203.0.113.10/privacy_policy.html", shadowOf(policy).lastLoadedUrl)
        // With the box unticked, agree only shows a toast: the screen stays open and nothing is
        // stored.
        agreement.findViewById<Button>(R.id.btn_agree).performClick()
        assertEquals("请先勾选同意隐私政策", ShadowToast.getTextOfLatestToast())
        assertFalse(agreement.isFinishing)
        assertFalse(app.isPrivacyAgreed())

        // Refusing finishes the screen without starting another, and nothing is stored, so the
        // next splash shows the agreement again.
        agreement.findViewById<Button>(R.id.btn_disagree).performClick()
        assertTrue(agreement.isFinishing)
        assertNull(nextActivity())
        launch(Intent(app, SplashActivity::class.java))
        assertTrue(nextActivity() is PrivacyAgreementActivity)
    }

    @Test
    fun anAdThatLoadsAfterTheSplashWasLeftIsNotShown() {
        app.setPrivacyAgreed(true)
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val looper = shadowOf(Looper.getMainLooper())
        fun requested() = ShadowLog.getLogsForTag("SplashActivity").any { it.msg.startsWith("【Gromore开屏广告】创建AdSlot成功") }
        // Runs main-looper tasks one at a time, at most 100, until the splash logs that its ad
        // slot was created. That leaves the request sent but not yet answered.
        for (step in 1..100) if (!requested()) looper.runOneTask()
        assertTrue(requested())
        // the user leaves before the ad answers
        controller.get().finish()
        // The whole lifecycle ends before 15 seconds of looper time let any late ad answer arrive;
        // the container must then hold no 广告 label.
        controller.pause().stop().destroy()
        looper.idleFor(Duration.ofSeconds(15))
        val container = controller.get().findViewById<ViewGroup>(R.id.splash_container)
        assertTrue((0 until container.childCount).none { (container.getChildAt(it) as? android.widget.TextView)?.text == "广告" })
    }

    @Test
    fun gridCardsOpenTheirScreens() {
        app.setPrivacyAgreed(true)
        val grid = launch(Intent(app, FeatureGridActivity::class.java))
        val pager = grid.findViewById<ViewPager2>(R.id.featureViewPager)
        // Goes through every page, lays its card list out at 1080×2000 so rows exist, and clicks
        // the first card whose title matches. Returns null if no page has that title.
        fun clickCard(title: String): Activity? {
            for (page in 0 until pager.adapter!!.itemCount) {
                pager.setCurrentItem(page, false)
                shadowOf(Looper.getMainLooper()).idle()
                // ViewPager2's first child is its internal RecyclerView, and the holder at the
                // page's position holds that page's card list.
                val cards = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(page)!!
                    .itemView.findViewById<RecyclerView>(R.id.rvFeatureCards)
                cards.measure(1080, 2000); cards.layout(0, 0, 1080, 2000)
                for (i in 0 until cards.childCount) {
                    val card = cards.getChildAt(i)
                    if (card.findViewById<android.widget.TextView>(R.id.tvFeatureTitle).text == title) {
                        card.findViewById<android.view.View>(R.id.cardFeature).performClick()
                        return nextActivity()
                    }
                }
            }
            return null
        }
        val tool = clickCard("汇率转换")!!
        assertTrue(tool is WeChatMainActivity)
        // The exchange-rate card opens the shared tool screen with feature index 4.
        assertEquals(4, tool.intent.getIntExtra("FEATURE_INDEX", -1))
        assertTrue(clickCard("日历") is CalendarEntryActivity)
        assertTrue(clickCard("拍照解题") is PhotoSearchActivity)
    }
}
