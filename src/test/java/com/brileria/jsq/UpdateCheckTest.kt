/*
 * Checks the update check started from the settings row and from SimpleSplashActivity against the
 * local backend. That server's reply is steered through stub.* system properties, and one test
 * instead uses a FixedJsonServer with a chosen body. setUp resets singletons, starts the server
 * and points the API client at it. clearServerSettings removes the properties after each test, so
 * a newer version never reaches the next one. checked runs a screen's action, waits for that
 * screen's coroutines to end and returns the dialog it opened, or null.
 */
package com.brileria.jsq

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import com.brileria.jsq.calendar.data.remote.CalendarApiClient
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** 检查更新 from 设置, and the update check and ad flow of SimpleSplashActivity, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private val app get() = ApplicationProvider.getApplicationContext<MyApplication>()
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        resetSingletons()
        Stubs.start()
        // Tests that need a different server call init again with that server's address.
        CalendarApiClient.init(Stubs.BACKEND_URL)
    }

    @After
    fun clearServerSettings() {
        for (name in listOf("latestVersionCode", "updateMessage", "updateRequired", "downloadUrl")) {
            System.clearProperty("stub.$name")
        }
    }

    @Test
    fun checkUpdateShowsTheServersMessageARequiredOneStaysAndLatestIsSaid() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val row = settings.findViewById<View>(R.id.layoutCheckUpdate)
        // Code 114 is newer than the app's own version, so a dialog appears. Later in this test
        // 113 is not newer, and the check reports the latest version instead.
        System.setProperty("stub.latestVersionCode", "114")
        System.setProperty("stub.updateMessage", "修复了拍照解题的问题")
        System.setProperty("stub.downloadUrl", "https://downloads.example/jsq-1.1.4.apk")
        val dialog = checked { row.performClick(); settings }!!
        // The row shows a "checking" toast first, and the dialog only once the network call has
        // ended.
        assertEquals("正在检查更新...", ShadowToast.getTextOfLatestToast())
        assertEquals("发现新版本 1.1.4", dialog.findViewById<TextView>(R.id.tvVersionName).text.toString())
        assertEquals("修复了拍照解题的问题", dialog.findViewById<TextView>(R.id.tvUpdateMessage).text.toString())
        assertTrue(shadowOf(dialog).isCancelable)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btnLater).visibility)
        // Update closes the dialog and opens the download address in a view intent.
        dialog.findViewById<View>(R.id.btnUpdate).performClick()
        assertFalse(dialog.isShowing)
        val browser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://downloads.example/jsq-1.1.4.apk", browser.dataString)

        System.setProperty("stub.updateRequired", "true")
        val required = checked { row.performClick(); settings }!!
        // A required update cannot be cancelled, hides the Later button and ignores back. It is
        // dismissed by hand so the next check starts with no dialog open.
        assertFalse(shadowOf(required).isCancelable)
        assertEquals(View.GONE, required.findViewById<View>(R.id.btnLater).visibility)
        required.onBackPressed()
        assertTrue(required.isShowing)
        required.dismiss()

        System.setProperty("stub.latestVersionCode", "113")
        // null here means no new dialog opened.
        assertNull(checked { row.performClick(); settings })
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun storeButtonTriesTheListedStoresThenTheBrowserAndFailuresAreToldOf() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Only the second store is installed, so the first store in the list is passed over.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.store.b" })
        val stores = """[{"name":"A","package_name":"com.store.a","url":"market://details?id=com.brileria.jsq"},
            {"name":"B","package_name":"com.store.b","url":"https://store-b.example/jsq"}]"""
        FixedJsonServer().use { server ->
            CalendarApiClient.init(server.baseUrl)
            // Serves a reply listing both stores with the given download address, or JSON null
            // when none is given. It then runs the check, taps Update and returns the intent that
            // was started.
            fun update(downloadUrl: String?): Intent? {
                server.body = """{"code":0,"message":"ok","data":{"latest_version_code":120,"latest_version_name":"1.2.0",
                    "update_required":false,"update_message":"新版","download_url":${downloadUrl?.let { "\"$it\"" }},
                    "app_stores":$stores}}"""
                checked { settings.findViewById<View>(R.id.layoutCheckUpdate).performClick(); settings }!!.findViewById<View>(R.id.btnUpdate).performClick()
                return shadowOf(settings).nextStartedActivity
            }
            val store = update("https://downloads.example/jsq.apk")!!
            // An installed listed store wins over the browser; its intent targets that store's
            // package and uses the store's own URL.
            assertEquals("com.store.b", store.`package`)
            assertEquals("https://store-b.example/jsq", store.dataString)

            shadowOf(app.packageManager).deletePackage("com.store.b")
            // With no listed store installed, the download address is opened with no package set.
            val browser = update("https://downloads.example/jsq.apk")!!
            assertNull(browser.`package`)
            assertEquals("https://downloads.example/jsq.apk", browser.dataString)

            // With neither a store nor a download address, nothing starts and a toast says so.
            assertNull(update(null))
            assertEquals("无法打开应用商店或浏览器", ShadowToast.getTextOfLatestToast())

            // A server error ends the check with a failure toast and no dialog.
            server.status = 500
            assertNull(checked { settings.findViewById<View>(R.id.layoutCheckUpdate).performClick(); settings })
            assertEquals("检查更新失败，请稍后重试", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun simpleSplashChecksForUpdateShowsTheAdAndReachesTheGrid() {
        // The splash must be declared in the manifest, or this lookup throws.
        val declared = app.packageManager.getActivityInfo(ComponentName(app, SimpleSplashActivity::class.java), 0)
        assertEquals(SimpleSplashActivity::class.java.name, declared.name)
        app.setPrivacyAgreed(true)
        lateinit var splash: SimpleSplashActivity
        // No stub version is set, so there is no newer version and no dialog. splash is kept for
        // the ad steps that follow.
        assertNull("no newer version, no dialog", checked {
            Robolectric.buildActivity(SimpleSplashActivity::class.java).setup().get().also { splash = it }
        })
        // SDK init (3 s) and start, then the splash ad loads and shows its placeholder.
        val container = splash.findViewById<ViewGroup>(R.id.splash_container)
        fun ad() = (container.getChildAt(container.childCount - 1) as? TextView)?.text?.toString() == "广告"
        // Polls in 100 ms steps, for at most five seconds, until the container's last child is the
        // placeholder text.
        for (step in 1..50) if (!ad()) looper.idleFor(Duration.ofMillis(100))
        assertTrue(ad())
        // The ad closes itself after 3 s. At 2.9 s the splash is still open, and 200 ms later it
        // has started the grid and finished.
        looper.idleFor(Duration.ofMillis(2900))
        assertFalse(splash.isFinishing)
        looper.idleFor(Duration.ofMillis(200)) // the ad closes itself after 3 s
        assertEquals(FeatureGridActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashRemindsOfAnOptionalUpdateOncePerDayAndOfARequiredOneEveryTime() {
        app.setPrivacyAgreed(true)
        System.setProperty("stub.latestVersionCode", "114")
        val prefs = app.getSharedPreferences("calculator_prefs", Context.MODE_PRIVATE)
        // Each call builds a new splash and returns its update dialog, if there is one.
        fun splashShowsUpdate() = checked { Robolectric.buildActivity(SimpleSplashActivity::class.java).setup().get() }

        val optional = splashShowsUpdate()!! // never reminded before
        optional.findViewById<View>(R.id.btnLater).performClick()
        assertFalse(optional.isShowing)
        // Later stores the reminder time, and while less than a day has passed no dialog shows.
        val later = prefs.getLong("update_last_remind_time", 0)
        assertTrue(later > 0)
        assertNull(splashShowsUpdate())
        val hour = 3_600_000L
        // Moving the stored time back 23 hours still falls within the day. Moving it back 25 hours
        // passes the day, and the dialog shows again.
        prefs.edit().putLong("update_last_remind_time", later - 23 * hour).commit()
        assertNull(splashShowsUpdate())
        prefs.edit().putLong("update_last_remind_time", later - 25 * hour).commit()
        splashShowsUpdate()!!.dismiss()

        prefs.edit().putLong("update_last_remind_time", later).commit()
        // A required update is shown even though a reminder time was just stored.
        System.setProperty("stub.updateRequired", "true")
        assertNotNull(splashShowsUpdate())
    }

    /** Runs [start], which begins a screen's update check, waits for the check (bounded) and returns its dialog, if any. */
    private fun checked(start: () -> AppCompatActivity): AlertDialog? {
        // The dialog that existed before start is remembered, so it is not taken for a new one.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        val activity = start()
        val end = System.currentTimeMillis() + 30_000
        // Waits on the children of the activity's lifecycle job. It runs one looper task at a
        // time, or sleeps while the looper is idle so background network work can finish, and
        // gives up after 30 seconds.
        while (activity.lifecycleScope.coroutineContext.job.children.any { it.isActive }) {
            check(System.currentTimeMillis() < end) { "timed out" }
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
        }
        // Runs anything still queued after the last coroutine has ended.
        looper.idle()
        // Only a different dialog that is still showing counts, so an earlier or already dismissed
        // one is never returned.
        return ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !== before && it.isShowing }
    }
}
