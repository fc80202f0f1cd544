package com.brileria.jsq

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.brileria.jsq.utils.SharedPreferencesUtils
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the main looper, advancing its clock, until [done] holds; fails after [timeoutMs] of real time. */
fun waitUntil(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
    // The deadline is in wall-clock time, while each pass moves the looper's own clock 50 ms
    // ahead. A slow machine therefore fails on real time, not on simulated time.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Advancing the looper clock also runs posts that were delayed, not only those already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        // The short sleep gives work on other threads real time to progress before [done] is
        // checked again.
        Thread.sleep(20)
    }
}

/** Starts the app against [url] as a user would set it: the override preference, then MyApplication.onCreate. */
fun startAppWithBackend(url: String = Stubs.BACKEND_URL): Application {
    // Only the default url starts the built-in stubs. Any other url must already be served by the
    // caller.
    if (url == Stubs.BACKEND_URL) Stubs.start()
    // This runs before the preference is written and onCreate runs, so state from an earlier test
    // does not carry into this start.
    resetSingletons()
    CalendarFeature.setCityInfo("北京", "北京")
    val app = ApplicationProvider.getApplicationContext<Application>()
    SharedPreferencesUtils.putString(app, "backend_base_url_override", url)
    // onCreate is called by hand so app start runs again with the override already stored.
    app.onCreate()
    return app
}

/** The activity that [from] started last: checked to be [cls], then built from that intent. */
fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    // A null intent (nothing started) or a different activity fails here, with both class names
    // shown.
    assertEquals(cls.name, intent?.component?.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Every text shown in [view] and its descendants. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The first view in this tree (depth first) for which [match] holds. */
fun View.find(match: (View) -> Boolean): View? = if (match(this)) this else
    (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(match) } }

/** Lays out the list tall enough for all its items and returns the item views. */
fun RecyclerView.items(): List<View> {
    // The height is fixed at 20,000 px so the list lays out every item, not just a screenful.
    // Items beyond that height would still be absent from the result.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20_000)
    return (0 until childCount).map { getChildAt(it) }
}

/**
 * Matches a whole text of the item, not a substring. It throws NoSuchElementException when no item
 * matches.
 */
fun RecyclerView.item(text: String): View = items().first { text in it.texts() }

/** Sets the date in the open WheelDatePickerDialog and confirms it; returns the picker. */
fun pickDate(year: Int, month: Int, day: Int): DatePicker {
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    val picker = dialog.findViewById<DatePicker>(R.id.datePicker)!!
    // [month] is 1-based and DatePicker's is 0-based, so pickDate(1990, 5, 8) selects May.
    picker.updateDate(year, month - 1, day)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Idling runs what the positive button posted before the picker is handed back.
    shadowOf(Looper.getMainLooper()).idle()
    return picker
}

/** The `data` of the stub server's answer to a GET of [path] (query values encoded), or a POST of [body]. */
fun stubData(path: String, query: Map<String, String> = emptyMap(), body: String? = null): JsonElement {
    // Only values are encoded and keys go in as given. An empty map adds no "?".
    val q = query.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
    val conn = URL(Stubs.BACKEND_URL + path + (if (q.isEmpty()) "" else "?$q")).openConnection() as HttpURLConnection
    if (body != null) {
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        // Writing the body needs doOutput set first. Without a body the request stays a GET.
        conn.outputStream.use { it.write(body.toByteArray()) }
    }
    // HttpURLConnection throws on reading inputStream for an error status, so a failing stub call
    // throws instead of returning. The result is null when the answer has no `data`.
    return JsonParser.parseString(conn.inputStream.use { String(it.readBytes()) }).asJsonObject["data"]
}
