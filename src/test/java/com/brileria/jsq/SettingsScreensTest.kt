/*
 * Drives the settings screen and the screens it opens under Robolectric, judging each one by its
 * visible text, the intents it starts and its toasts. setUp clears the calendar singletons and
 * starts the local backend server before every test, so state built against one test's application
 * does not carry into the next. Dialog tests go through backendDialog and tap, which use the
 * latest AlertDialog and drain the main looper after a button press. Chat tests go through send
 * and message, which bind adapter rows by hand. Consent tests read the ad SDK's controller by
 * reflection to see what the app currently permits.
 */
package com.brileria.jsq

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.brileria.jsq.calendar.data.remote.CalendarApiClient
import com.brileria.jsq.utils.SharedPreferencesUtils
import com.brileria.jsq.utils.TTAdManagerHolder
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** 设置 and the screens it opens, the second splash and the consent they rest on. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    /**
     * This is read on each use because Robolectric creates a fresh application for every test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MyApplication>()
    /**
     * The main looper is paused, so delayed posts run only when a test advances it with idle or
     * idleFor.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        // This must run before any screen is built, so the database and repository are created
        // again against this test's application.
        resetSingletons()
        Stubs.start()
    }

    @Test
    fun settingsOpensFromTheGridAndThePagerShowsTheVersionAndItsRowsOpenTheirScreens() {
        val grid = Robolectric.buildActivity(FeatureGridActivity::class.java).setup().get()
        // The click only records an intent. Building SettingsActivity from that recorded intent is
        // what actually opens the screen.
        grid.findViewById<View>(R.id.settingsButton).performClick()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(grid).nextStartedActivity)
            .setup().get()
        // The label reads versionName from the package manager, so changing it on the next line
        // shows up in a freshly built screen.
        assertEquals("当前版本: v1.1.3", settings.findViewById<TextView>(R.id.textViewVersion).text.toString())
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.2.0"
        assertEquals("当前版本: v1.2.0", Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            .findViewById<TextView>(R.id.textViewVersion).text.toString())
        // Each row must start exactly its own screen. nextStartedActivity removes the intent it
        // returns, so each pass sees only the one its own click produced.
        for ((row, screen) in listOf(
            R.id.layoutFeedback to FeedbackActivity::class.java,
            R.id.layoutCustomerService to CustomerServiceActivity::class.java,
            R.id.layoutPrivacyPolicy to PrivacyPolicyActivity::class.java,
            R.id.layoutPrivacyCenter to PrivacyCenterActivity::class.java,
            R.id.layoutUserAgreement to UserAgreementActivity::class.java
        )) {
            settings.findViewById<View>(row).performClick()
            assertEquals(screen.name, shadowOf(settings).nextStartedActivity.component!!.className)
        }
        settings.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(settings.isFinishing)

        // The tools pager's top-bar settings button opens the same screen.
        val pager = Robolectric.buildActivity(WeChatMainActivity::class.java).setup().get()
        pager.findViewById<View>(R.id.btnSettings).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(pager).nextStartedActivity.component!!.className)
    }

    @Test
    fun longPressOnTheVersionStoresTheBackendAddressForTheNextStart() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val version = settings.findViewById<TextView>(R.id.textViewVersion)

        // A long press on the version label opens a dialog prefilled with the client's current
        // address, which here is the default.
        val field = backendDialog(version)
        assertEquals("http://203.0.113.1:8080/calc-api/", field.text.toString())
        field.setText(Stubs.BACKEND_URL)
        // Saving stores the override, switches the API client at once and confirms the switch in a
        // toast.
        tap(AlertDialog.BUTTON_POSITIVE)
        assertEquals(Stubs.BACKEND_URL, SharedPreferencesUtils.getString(app, "backend_base_url_override", ""))
        assertEquals(Stubs.BACKEND_URL, CalendarApiClient.baseUrl)
        assertEquals("已切换后端: ${Stubs.BACKEND_URL}", ShadowToast.getTextOfLatestToast())
        // The client is pointed elsewhere before onCreate runs again. This proves the next start
        // takes the stored override rather than the client's current value.
        CalendarApiClient.init("http://127.0.0.1:1/")
        app.onCreate() // the next start
        assertEquals(Stubs.BACKEND_URL, CalendarApiClient.baseUrl)

        assertEquals(Stubs.BACKEND_URL, backendDialog(version).text.toString())
        // Clearing removes the key outright, which is why the "none" fallback comes back. The
        // address restored at runtime differs from the one onCreate chooses, so both are checked.
        tap(AlertDialog.BUTTON_NEUTRAL) // 清除
        assertEquals("none", SharedPreferencesUtils.getString(app, "backend_base_url_override", "none"))
        assertEquals("http://203.0.113.1:8080/calc-api/", CalendarApiClient.baseUrl)
        assertEquals("已恢复默认后端: http://203.0.113.1:8080/calc-api/", ShadowToast.getTextOfLatestToast())
        app.onCreate()
        assertEquals("http://203.0.113.10:8080/calc-api/", CalendarApiClient.baseUrl)
    }

    @Test
    fun backendAddressIsNormalisedAndBlankMeansTheDefault() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val version = settings.findViewById<TextView>(R.id.textViewVersion)
        // Each typed value is trimmed and stripped of its trailing slashes, then given exactly
        // one. For example, a value with spaces and "///" at the end is stored as ".../calc-api/".
        // A value that is empty after this is stored empty and acts as no override.
        for ((typed, stored) in listOf(
            "http://127.0.0.1:8787/calc-api" to Stubs.BACKEND_URL,
            "  http://127.0.0.1:8787/calc-api///  " to Stubs.BACKEND_URL,
            "   " to "",
            "//" to ""
        )) {
            backendDialog(version).setText(typed)
            tap(AlertDialog.BUTTON_POSITIVE)
            // typed is the assertion message, so a failure names the input that caused it.
            assertEquals(typed, stored, SharedPreferencesUtils.getString(app, "backend_base_url_override", "none"))
            // An empty stored value falls back to the runtime default at once, and to the start-up
            // default after onCreate.
            assertEquals(stored.ifEmpty { "http://203.0.113.1:8080/calc-api/" }, CalendarApiClient.baseUrl)
            app.onCreate()
            assertEquals(stored.ifEmpty { "http://203.0.113.10:8080/calc-api/" }, CalendarApiClient.baseUrl)
        }
    }

    @Test
    fun feedbackNeedsTextThenThanksAndCloses() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val text = feedback.findViewById<EditText>(R.id.editTextFeedback)
        val submit = feedback.findViewById<View>(R.id.btnSubmit)
        // Empty text and whitespace-only text are both rejected with the same toast.
        for (blank in listOf("", "   ")) {
            text.setText(blank)
            submit.performClick()
            assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        }
        text.setText("汇率页打不开")
        submit.performClick()
        assertEquals("感谢您的反馈！我们会尽快处理。", ShadowToast.getTextOfLatestToast())
        // The close is posted with a delay, so the screen stays open until the looper is advanced
        // past it.
        assertFalse(feedback.isFinishing)
        looper.idleFor(Duration.ofMillis(1500))
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun customerServiceWelcomesAndAnswersAMessage() {
        val chat = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        val list = chat.findViewById<RecyclerView>(R.id.recyclerViewChat)
        // The chat opens with two received welcome messages.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("您好，欢迎使用在线客服。我是智能客服小助手，有什么可以帮您解决的问题吗？" to false, message(list, 0))
        assertEquals("您可以咨询产品使用、功能介绍、账号问题等，我会尽力为您解答。" to false, message(list, 1))

        // The sent message appears at once as a sent bubble, and the input field is cleared.
        assertEquals("你好" to true, send(chat, "你好"))
        assertEquals("", chat.findViewById<EditText>(R.id.editTextMessage).text.toString())
        assertEquals(3, list.adapter!!.itemCount)
        // The reply is posted with a delay; one second of looper time is enough for it to arrive.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(4, list.adapter!!.itemCount)
        val (reply, sent) = message(list, 3)
        assertFalse(sent)
        assertTrue(reply, reply.startsWith("您好"))
    }

    @Test
    fun customerServiceRepliesByTheFirstMatchingKeyword() {
        val chat = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        val list = chat.findViewById<RecyclerView>(R.id.recyclerViewChat)
        // These are the openings of the fallback replies. A reply that starts with none of them
        // came from a keyword rule.
        val defaults = listOf("感谢您的咨询", "您提出的问题", "非常感谢您的咨询", "感谢您的反馈。我们会", "感谢您的耐心")
        // Each case pairs a message with a check on its reply. The greeting wins over the rate
        // keyword in the first case. Lower-case "bug" hits a keyword rule while "BUG" gets a
        // fallback, so keyword matching is case-sensitive.
        for ((asked, fits) in listOf<Pair<String, (String) -> Boolean>>(
            "你好，汇率多少" to { it.startsWith("您好") },
            "贷款问题" to { it.contains("贷款") },
            "bug" to { r -> defaults.none { r.startsWith(it) } && !r.startsWith("您好") },
            "BUG" to { r -> defaults.any { r.startsWith(it) } },
            "明天天气如何" to { r -> defaults.any { r.startsWith(it) } }
        )) {
            send(chat, asked)
            looper.idleFor(Duration.ofSeconds(1))
            // After the looper advances, the reply is the last item in the list.
            val (reply, sent) = message(list, list.adapter!!.itemCount - 1)
            assertFalse(sent)
            assertTrue("$asked -> $reply", fits(reply))
        }
        // The text is shown as typed (encoded, then decoded by the list); blank input sends nothing.
        assertEquals("<b>1&2</b>" to true, send(chat, "<b>1&2</b>"))
        // count includes the HTML message but not its delayed reply. After two seconds only that
        // reply has been added, so the blank send produced neither a bubble nor a reply.
        val count = list.adapter!!.itemCount
        send(chat, "   ")
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(count + 1, list.adapter!!.itemCount)
    }

    @Test
    fun agreementPolicyAndDiscoverTextsShowAndBackCloses() {
        val agreement = Robolectric.buildActivity(UserAgreementActivity::class.java).setup().get()
        // Each section is checked by a fragment of its text, not in full.
        assertTrue(agreement.findViewById<TextView>(R.id.textViewSection1).text.contains("基础计算：加减乘除、百分比等基本运算"))
        assertTrue(agreement.findViewById<TextView>(R.id.textViewUserAgreement).text.contains("免责声明"))
        agreement.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(agreement.isFinishing)

        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        val text = policy.findViewById<TextView>(R.id.tvPolicyContent).text.toString()
        // The policy is checked by its opening and by the sentence about withdrawing consent.
        assertTrue(text, text.startsWith("我们重视您的隐私。") && text.contains("撤回后，下次启动应用时将重新征求您的同意"))
        policy.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(policy.isFinishing)

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its view exists for the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, DiscoverFragment()).commitNow()
        assertEquals("敬请期待\n\n更多精彩功能即将上线...", host.findViewById<TextView>(R.id.comingSoonText).text.toString())
    }

    @Test
    fun privacyCenterWithdrawsConsentSoTheNextStartAsksAgainAndGivenAgainItDoesNot() {
        app.setPrivacyAgreed(true)
        TTAdManagerHolder.init(app)
        // The ad SDK's init finishes only as looper time passes, so three seconds run before its
        // controller is read.
        looper.idleFor(Duration.ofSeconds(3))
        // This same controller object is read again after consent changes. That shows it answers
        // from current consent, not from a snapshot taken at init.
        val controller = adController()
        assertTrue(controller.isCanUseAndroidId)

        val center = Robolectric.buildActivity(PrivacyCenterActivity::class.java).setup().get()
        val status = center.findViewById<TextView>(R.id.tvConsentStatus)
        val withdraw = center.findViewById<Button>(R.id.btnWithdrawConsent)
        assertEquals("已同意", status.text.toString())
        center.findViewById<View>(R.id.btnViewPolicy).performClick()
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(center).nextStartedActivity.component!!.className)

        // Withdrawing updates the status and the button at once. After it, the controller refuses
        // every device identifier and asks for limited, non-programmatic ads.
        withdraw.performClick()
        assertEquals("未同意", status.text.toString())
        assertFalse(withdraw.isEnabled)
        assertEquals("已撤回同意，下次启动时将重新征求您的同意", ShadowToast.getTextOfLatestToast())
        assertFalse(controller.isCanUseAndroidId || controller.isCanUseWifiState || controller.isCanUseWriteExternal)
        assertEquals("", controller.androidId + controller.devOaid + controller.macAddress)
        assertTrue(controller.mediationPrivacyConfig.isLimitPersonalAds)
        assertFalse(controller.mediationPrivacyConfig.isProgrammaticRecommend)
        // A splash built now sends the user to the agreement screen and finishes itself.
        val next = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(PrivacyAgreementActivity::class.java.name, shadowOf(next).nextStartedActivity.component!!.className)
        assertTrue(next.isFinishing)
        center.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(center.isFinishing)

        // Agreeing again flips the same controller back without another init, and a new splash
        // then stays open.
        app.setPrivacyAgreed(true) // what the agreement screen's 同意 does
        assertTrue(controller.isCanUseAndroidId)
        assertFalse(controller.mediationPrivacyConfig.isLimitPersonalAds)
        assertEquals("已同意", Robolectric.buildActivity(PrivacyCenterActivity::class.java).setup().get()
            .findViewById<TextView>(R.id.tvConsentStatus).text.toString())
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(shadowOf(again).nextStartedActivity)
        assertFalse(again.isFinishing)
    }

    /** The custom controller the app handed to the ad SDK's init (the stand-in keeps it privately). */
    private fun adController(): TTCustomController {
        // Reads the static config field of TTAdSdk, then its customController field. If either
        // field name differs, getDeclaredField throws.
        val config = TTAdSdk::class.java.getDeclaredField("config").apply { isAccessible = true }.get(null)
        return TTAdConfig::class.java.getDeclaredField("customController").apply { isAccessible = true }
            .get(config) as TTCustomController
    }

    private fun backendDialog(version: View): EditText {
        // performLongClick returns true only when a long-click listener handled it, so this proves
        // the label has one.
        assertTrue(version.performLongClick())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The field is the first EditText found by a depth-first walk of the dialog's decor view.
        return find(dialog.window!!.decorView) { it is EditText } as EditText
    }

    private fun tap(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Drains the work the button posted, such as toasts and dismissal, before the caller
        // asserts anything.
        looper.idle()
    }

    private fun send(chat: CustomerServiceActivity, text: String): Pair<String, Boolean> {
        chat.findViewById<EditText>(R.id.editTextMessage).setText(text)
        chat.findViewById<View>(R.id.btnSend).performClick()
        val list = chat.findViewById<RecyclerView>(R.id.recyclerViewChat)
        // This is read right after the click, so the last item is the sent bubble and not the
        // delayed reply.
        return message(list, list.adapter!!.itemCount - 1)
    }

    /** The text of item [i] as MessageAdapter binds it, and whether it is a sent bubble. */
    private fun message(list: RecyclerView, i: Int): Pair<String, Boolean> {
        val adapter = list.adapter as MessageAdapter
        // The holder is created and bound by hand, so its text is read without laying out the
        // list. The view type decides which bubble is filled.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
        adapter.bindViewHolder(holder, i)
        // A message counts as sent when the sent layout is visible; otherwise the received text
        // view is read.
        val sent = holder.layoutSent.visibility == View.VISIBLE
        return (if (sent) holder.tvSentContent else holder.tvReceivedContent).text.toString() to sent
    }

    /**
     * Searches depth first, root included, and returns the first view that match accepts, or null
     * if none does.
     */
    private fun find(root: View, match: (View) -> Boolean): View? = when {
        match(root) -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), match) }
        else -> null
    }
}
