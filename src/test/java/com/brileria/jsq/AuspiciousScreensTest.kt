/*
 * Robolectric tests of the auspicious-day screens: the event library and day list of
 * AuspiciousDaysActivity, and the question flow of AuspiciousDeepAnalysisActivity. The screens are
 * read through small helpers: sections flattens the event adapter into titled groups, lastMessage
 * binds the chat's last row, and say types and sends an answer. Some tests replace the backend or
 * the chat client with a FixedJsonServer whose body the test builds. Expected day lists come from
 * the lunar library's 宜 list for the next 90 days in Asia/Shanghai time.
 */
package com.brileria.jsq

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brileria.jsq.calendar.ui.AlmanacActivity
import com.brileria.jsq.calendar.ui.AuspiciousDaysActivity
import com.brileria.jsq.calendar.ui.AuspiciousDeepAnalysisActivity
import com.brileria.jsq.calendar.ui.adapter.AuspiciousEventAdapter
import com.brileria.jsq.pictureanswer.DeepseekChatClient
import com.google.gson.Gson
import com.nlf.calendar.Solar
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuspiciousScreensTest {

    private fun AuspiciousDaysActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The event library as shown: each section title with the event names under it. */
    private fun sections(events: RecyclerView): Map<String, List<String>> {
        // LinkedHashMap keeps sections in adapter order. Each Event goes under the most recent
        // Header, written as name plus count, for example 嫁娶3.
        val out = LinkedHashMap<String, MutableList<String>>()
        for (item in (events.adapter as AuspiciousEventAdapter).currentList) when (item) {
            is AuspiciousEventAdapter.Header -> out[item.title] = mutableListOf()
            is AuspiciousEventAdapter.Event -> out.values.last() += "${item.name}${item.count}"
            is AuspiciousEventAdapter.More -> Unit
        }
        return out
    }

    @Test
    fun auspiciousDaysListTheDaysOfAChosenEventAndOpenTheirAlmanac() {
        startAppWithBackend()
        val entry = Robolectric.buildActivity(CalendarEntryActivity::class.java).setup().get()
        entry.findViewById<View>(R.id.buttonAuspiciousDays).performClick()
        val screen = follow(entry, AuspiciousDaysActivity::class.java)
        val events = screen.findViewById<RecyclerView>(R.id.rvEvents)
        // The library loads asynchronously, so the test waits until the adapter has rows.
        waitUntil("the event library") { events.adapter!!.itemCount > 0 }

        screen.findViewById<View>(R.id.btnDeepAnalysis).performClick()
        // The deep-analysis button starts its screen and passes on the city, 北京 here.
        val deep = shadowOf(screen).nextStartedActivity
        assertEquals(AuspiciousDeepAnalysisActivity::class.java.name, deep.component!!.className)
        assertEquals("北京", deep.getStringExtra("cityId"))

        // the most frequent event heads 热门; its days are those of the next 90 whose 宜 names it
        val top = (events.adapter as AuspiciousEventAdapter).currentList[1] as AuspiciousEventAdapter.Event
        // Position 1 is the first event under the 热门 header at 0. Its expected days are those
        // among today and the next 89 days in Shanghai whose 宜 list names it, and their number
        // must equal the count shown.
        val start = LocalDate.now(ZoneId.of("Asia/Shanghai"))
        val days = (0L until 90L).map { start.plusDays(it) }
            .filter { top.name in Solar.fromYmd(it.year, it.monthValue, it.dayOfMonth).lunar.dayYi }
        assertEquals(days.size, top.count)
        events.item(top.name).performClick()
        waitUntil("the days of ${top.name}") { screen.findViewById<RecyclerView>(R.id.rvDays)?.adapter?.itemCount == days.size }
        val list = screen.findViewById<RecyclerView>(R.id.rvDays)
        assertEquals("择吉日 - ${top.name}", screen.text(R.id.tvTitle))
        assertEquals("未来90天共有 ${days.size} 个吉日", screen.text(R.id.tvDaysCount))
        assertEquals(days.map { it.toString() }, list.items().map { it.texts().first() })

        // The weekend chip keeps only Saturdays and Sundays and adds （仅周末） to the count line.
        val weekend = days.filter { it.dayOfWeek == DayOfWeek.SATURDAY || it.dayOfWeek == DayOfWeek.SUNDAY }
        screen.findViewById<View>(R.id.chipWeekend).performClick()
        assertEquals("未来90天共有 ${weekend.size} 个吉日（仅周末）", screen.text(R.id.tvDaysCount))
        assertEquals(weekend.map { it.toString() }, list.items().map { it.texts().first() })

        // Clicking a day opens the almanac for that date and passes the city along.
        list.items().first().performClick()
        val almanac = shadowOf(screen).nextStartedActivity
        assertEquals(AlmanacActivity::class.java.name, almanac.component!!.className)
        assertEquals(weekend.first().toString(), almanac.getStringExtra("date"))
        assertEquals("北京", almanac.getStringExtra("cityId"))
    }

    @Test
    fun categoryGroupingAndWeekendFilterOfTheAuspiciousFragments() {
        // Each entry is name|category, and an empty category becomes null. For example, 伐木 splits
        // into ["伐木", ""], giving category null.
        fun day(date: String, vararg good: String) = mapOf("date" to date, "badEvents" to emptyList<Any>(),
            "goodEvents" to good.map { val (name, cat) = "$it|".split("|"); mapOf("code" to "c", "name" to name, "category" to cat.ifEmpty { null }) })
        // Wraps the days in the backend's envelope: code 0, plus data holding the city, the 90-day
        // span and the items.
        fun pack(vararg items: Any) = Gson().toJson(mapOf("code" to 0, "data" to mapOf("cityId" to "北京", "days" to 90, "items" to items.toList())))
        FixedJsonServer(body = pack(
            day("2024-05-04", "嫁娶|婚姻", "嫁娶", "开市|商务", "祭祀|宗教", "修造|装修", "理发|日常生活",
                "伐木", "栽种|农事", "求财", "无", "诸事不宜", " "),
            day("2024-05-06", "嫁娶", "开市"),
            day("2024-05-05", "嫁娶")
        )).use { server ->
            val app = startAppWithBackend(server.baseUrl)
            val screen = Robolectric.buildActivity(AuspiciousDaysActivity::class.java).setup().get()
            val events = screen.findViewById<RecyclerView>(R.id.rvEvents)
            waitUntil("the event library") { events.adapter!!.itemCount > 0 }
            // 嫁娶 counts 3 because it appears on three days; its duplicate on 05-04 counts once. 开市
            // is on two days. 无, 诸事不宜 and the blank name are left out. 农事 and 日常生活 fall under 生活
            // with uncategorised 伐木, 商务 under 工商, 装修 under 建筑, 宗教 under 祭祀. Uncategorised 求财 ends
            // up under 更多事件.
            assertEquals(mapOf(
                "热门" to listOf("嫁娶3", "开市2", "伐木1", "修造1", "栽种1", "求财1", "理发1", "祭祀1"),
                "婚姻" to listOf("嫁娶3"),
                "生活" to listOf("伐木1", "栽种1", "理发1"),
                "工商" to listOf("开市2"),
                "建筑" to listOf("修造1"),
                "祭祀" to listOf("祭祀1"),
                "更多事件" to listOf("求财1")
            ), sections(events))

            events.item("嫁娶").performClick()
            waitUntil("the days of 嫁娶") { screen.findViewById<RecyclerView>(R.id.rvDays)?.adapter?.itemCount == 3 }
            val list = screen.findViewById<RecyclerView>(R.id.rvDays)
            fun shown() = list.items().map { it.texts().first() }
            // Days come out in date order, although the pack lists 05-06 before 05-05.
            assertEquals(listOf("2024-05-04", "2024-05-05", "2024-05-06"), shown())
            screen.findViewById<View>(R.id.chipWeekend).performClick()
            // 2024-05-04 and 05-05 are a Saturday and a Sunday, and 05-06 is a Monday, so the
            // workday chip keeps only 05-06.
            assertEquals(listOf("2024-05-04", "2024-05-05"), shown())
            screen.findViewById<View>(R.id.chipWorkday).performClick()
            assertEquals(listOf("2024-05-06"), shown())
            assertEquals("未来90天共有 1 个吉日（仅工作日）", screen.text(R.id.tvDaysCount))

            // Back leaves the day list and shows the library title again rather than closing the
            // screen.
            screen.onBackPressed()
            shadowOf(screen.mainLooper).idle()
            assertEquals("择吉日", screen.text(R.id.tvTitle))

            // a pack without usable events (another city, so not the cached one) gives the code's own message
            server.body = pack(day("2024-05-04", "无", "诸事不宜"))
            val other = Robolectric.buildActivity(AuspiciousDaysActivity::class.java,
                Intent(app, AuspiciousDaysActivity::class.java).putExtra("cityId", "上海")).setup().get()
            waitUntil("the empty library") { other.findViewById<View>(R.id.layoutError).visibility == View.VISIBLE }
            assertEquals("暂无可用事件（请稍后重试或切换城市）", other.text(R.id.tvError))
        }
    }

    private fun AuspiciousDeepAnalysisActivity.lastMessage(): String {
        val rv = findViewById<RecyclerView>(R.id.recyclerViewChat)
        val adapter = rv.adapter as MessageAdapter
        // Creates and binds a holder for the last position off-screen, so its received text can be
        // read without laying out the list.
        val holder = adapter.createViewHolder(rv, 0)
        adapter.bindViewHolder(holder, adapter.itemCount - 1)
        return holder.tvReceivedContent.text.toString()
    }

    private fun AuspiciousDeepAnalysisActivity.say(answer: String) {
        findViewById<EditText>(R.id.editTextMessage).setText(answer)
        findViewById<View>(R.id.btnSend).performClick()
    }

    @Test
    fun deepAnalysisAsksItsQuestionsAndEndsInRecommendedSlots() {
        val app = startAppWithBackend()
        val intent = Intent(app, AuspiciousDeepAnalysisActivity::class.java).putExtra("cityId", "北京")
        val screen = Robolectric.buildActivity(AuspiciousDeepAnalysisActivity::class.java, intent).setup().get()
        // The first question is numbered 1/6. After 结婚, the place question offers 同上 for the
        // intent's city, 北京.
        assertTrue(screen.lastMessage().startsWith("1/6"))
        screen.say("结婚")
        assertTrue(screen.lastMessage().contains("回复“同上”使用：北京"))
        screen.say("同上")
        // The third step shows date-range buttons, and confirm stays disabled until both dates are
        // picked.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutDateRangeActions).visibility)
        val confirm = screen.findViewById<View>(R.id.btnConfirmDateRange)
        assertTrue(!confirm.isEnabled)

        screen.findViewById<View>(R.id.btnPickStartDate).performClick()
        pickDate(2025, 10, 1)
        screen.findViewById<View>(R.id.btnPickEndDate).performClick()
        val endPicker = pickDate(2025, 10, 31)
        // The end picker's earliest date is the chosen start, 1 October 2025; Calendar months
        // count from 0, hence the 9.
        assertEquals(Calendar.getInstance().apply { clear(); set(2025, 9, 1) }.timeInMillis, endPicker.minDate)
        assertEquals("已选：2025-10-01 ~ 2025-10-31",
            screen.findViewById<TextView>(R.id.tvDateRangePreview).text.toString())
        confirm.performClick()
        // Confirming moves on to question 4, and the three remaining questions are skipped.
        assertTrue(screen.lastMessage().startsWith("4/6"))
        screen.say("跳过")
        screen.say("跳过")
        screen.say("跳过")
        // With the usual backend, the answer lists at least three slots, each starting and ending
        // on the same October 2025 day.
        waitUntil("the analysis") { screen.lastMessage().contains("推荐时段") }

        val lines = screen.lastMessage().lines().map { it.trim() }
        assertEquals("事项：结婚", lines.first())
        assertTrue("推荐时段（结婚）：" in lines)
        val slot = Regex("""- 2025-10-(\d\d) \d\d:\d\d ~ 2025-10-\1 \d\d:\d\d（评分 \d+）""")
        assertTrue(lines.count { slot.matches(it) } >= 3)
        assertTrue(screen.findViewById<View>(R.id.btnSend).isEnabled)
    }

    @Test
    fun deepAnalysisDropsBaziDisclaimersFromSlotsAndPutsOneInTheSummary() {
        // Builds one slot in the answer JSON, with a fixed 09:00–10:59 window and score 88.
        val slot = { day: String, reasons: List<String>, notes: List<String> ->
            mapOf("start" to "$day 09:00", "end" to "$day 10:59", "score" to 88, "reasons" to reasons, "notes" to notes)
        }
        val answer = mapOf("request_summary" to "十月办喜事",
            "recommended_slots" to listOf(slot("2025-10-03", listOf("黄历宜嫁娶", "八字推算仅供参考"), listOf("生辰排盘仅作参考"))),
            "backup_slots" to listOf(slot("2025-10-05", listOf("仅供参考：天气未知"), emptyList())))
        // Wraps the answer as choices[0].message.content, the path complete reads, so the reply
        // text is the answer JSON.
        val completion = mapOf("choices" to listOf(mapOf("message" to mapOf("content" to Gson().toJson(answer)))))
        FixedJsonServer(body = Gson().toJson(completion)).use { chat ->
            val app = startAppWithBackend()
            val screen = Robolectric.buildActivity(AuspiciousDeepAnalysisActivity::class.java,
                Intent(app, AuspiciousDeepAnalysisActivity::class.java)).setup().get()
            // Replaces the screen's lazily made client, through its delegate field, with one aimed
            // at the fixed server, before any answer needs it.
            AuspiciousDeepAnalysisActivity::class.java.getDeclaredField("deepseekClient\$delegate")
                .apply { isAccessible = true }.set(screen, lazyOf(DeepseekChatClient("k", chat.baseUrl)))
            // Six answers fill all six questions; the last one gives year, month, day and hour
            // pillars.
            listOf("结婚", "上海", "2025-10-01~2025-10-31", "跳过", "跳过", "甲子年 乙丑月 丙寅日 丁卯时").forEach { screen.say(it) }
            waitUntil("the analysis") { screen.lastMessage().contains("推荐时段") }
            // The recommended slot loses its reason and note that contain 仅供参考 or 仅作参考, and one 注意
            // line appears near the top. The backup slot keeps its 仅供参考 reason.
            assertEquals(listOf("事项：结婚", "", "注意：八字推算仅供参考。", "", "十月办喜事", "",
                "推荐时段（结婚）：", "- 2025-10-03 09:00 ~ 2025-10-03 10:59（评分 88）", "理由：黄历宜嫁娶", "",
                "备选时段：", "- 2025-10-05 09:00 ~ 2025-10-05 10:59（评分 88）", "理由：仅供参考：天气未知"),
                screen.lastMessage().lines().map { it.trim() })
        }
    }
}
