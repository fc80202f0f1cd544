/*
 * Runs a scripted chat that collects six answers, one per step, then sends them to a
 * chat-completion client and posts the formatted result as a reply. The `step` field drives
 * everything: `handleUserAnswer` stores each reply in the shared `input` and advances `step`, and
 * `askCurrentStepQuestion` posts the next prompt. The date step can also be finished from the
 * picker bar. The bar's Calendar fields are kept in sync with typed ranges. After the last answer,
 * `startDeepAnalysis` builds a prompt, parses the JSON reply with Gson, removes repeated
 * disclaimer lines and renders the slots as markup. Replying "重填" afterwards restarts the flow at
 * the first step.
 */
package com.brileria.jsq.calendar.ui

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.brileria.jsq.BuildConfig
import com.brileria.jsq.Message
import com.brileria.jsq.MessageAdapter
import com.brileria.jsq.MessageType
import com.brileria.jsq.R
import com.brileria.jsq.calendar.ui.widget.WheelDatePickerDialog
import com.brileria.jsq.pictureanswer.DeepseekChatClient
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Views are bound in `initViews` and the adapter in `setupRecyclerView`, so those must run before
 * any message is added or any listener fires.
 */
class AuspiciousDeepAnalysisActivity : BaseCalendarActivity() {

    private lateinit var recyclerViewChat: RecyclerView
    private lateinit var editTextMessage: EditText
    private lateinit var btnSend: MaterialButton

    private lateinit var layoutDateRangeActions: LinearLayout
    private lateinit var tvDateRangePreview: TextView
    private lateinit var btnPickStartDate: MaterialButton
    private lateinit var btnPickEndDate: MaterialButton
    private lateinit var btnConfirmDateRange: MaterialButton

    /**
     * Backing list shared with the adapter; every add goes through `addSent` or `addReceived`,
     * which notify the insertion at the last index.
     */
    private val messages = mutableListOf<Message>()
    private lateinit var adapter: MessageAdapter

    /**
     * Declaration order is the question order (1/6 to 6/6), followed by the two terminal states.
     * RUNNING blocks new answers in `onSendClicked`, and DONE only accepts a restart.
     */
    private enum class Step {
        EVENT_TYPE,
        LOCATION,
        DATE_RANGE,
        BIRTH_INFO,
        CONSTRAINTS,
        BAZI,
        RUNNING,
        DONE
    }

    /**
     * Mutable answers filled in step by step; a null optional field means the user replied "跳过" or
     * has not been asked yet.
     */
    private data class DeepAnalysisInput(
        var eventType: String? = null,
        var location: String? = null,
        var dateRangeStart: String? = null, // yyyy-MM-dd
        var dateRangeEnd: String? = null,   // yyyy-MM-dd
        var birthInfo: String? = null,
        var constraints: String? = null,
        var bazi: String? = null
    )

    /**
     * Current position in the flow; read by every input handler to decide what a reply or button
     * press means.
     */
    private var step: Step = Step.EVENT_TYPE
    private val input = DeepAnalysisInput()

    private val gson = Gson()
    /**
     * Shared formatter for stored date strings, the picker button labels and back-filling typed
     * ranges into the picker Calendars.
     */
    private val ymdFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    /**
     * Picker selections, kept apart from `input` until confirmed; both must be set, with start not
     * after end, to enable confirmation.
     */
    internal var selectedStartDate: Calendar? = null
    internal var selectedEndDate: Calendar? = null

    /**
     * Created on first access, which happens only inside `startDeepAnalysis` after the blank-key
     * check has passed.
     */
    private val deepseekClient: DeepseekChatClient by lazy {
        DeepseekChatClient(BuildConfig.DEEPSEEK_API_KEY)
    }

    /**
     * Gson fills these fields by matching JSON keys to field names, so they must keep the key
     * spellings from the schema; absent keys stay null.
     */
    private data class DeepAnalysisSlot(
        val start: String? = null,
        val end: String? = null,
        val timezone: String? = null,
        val score: Int? = null,
        val reasons: List<String>? = null,
        val notes: List<String>? = null
    )

    private data class DeepAnalysisAvoidSlot(
        val start: String? = null,
        val end: String? = null,
        val timezone: String? = null,
        val reason: String? = null
    )

    /**
     * Property names copy the snake_case keys in SYSTEM_PROMPT's schema; renaming one makes Gson
     * leave it null.
     */
    private data class DeepAnalysisAiResponse(
        val need_more_info: Boolean? = null,
        val missing_fields: List<String>? = null,
        val follow_up_questions: List<String>? = null,
        val request_summary: String? = null,
        val recommended_slots: List<DeepAnalysisSlot>? = null,
        val backup_slots: List<DeepAnalysisSlot>? = null,
        val avoid_slots: List<DeepAnalysisAvoidSlot>? = null
    )

    companion object {
        /**
         * Demands a single strict JSON object with 3–5 recommended slots, 1–2 backups and an avoid
         * list, all in local `YYYY-MM-DD HH:mm`. It allows the bazi disclaimer only once, at the
         * start of request_summary; `normalizeAiResponse` enforces that rule again on the client
         * side.
         */
        private const val SYSTEM_PROMPT =
            "你是一名严谨的“择吉日-深度测算”顾问。必须遵守：\n" +
                    "- 本次必须直接给出测算结果：need_more_info 必须为 false，missing_fields 必须为空，follow_up_questions 必须为空，不要追问/不要让用户补充信息。\n" +
                    "- 输出必须为严格 JSON（不包含任何多余文字/Markdown）。\n" +
                    "- 时间格式 `YYYY-MM-DD HH:mm`（使用用户地点的当地时间）。\n" +
                    "- 推荐结果必须可执行：3–5 个推荐时段 + 1–2 个备选时段 + 避开清单；理由与注意事项尽量简短，优先速度与可读性。\n" +
                    "- 用户可能提供生辰八字；若未提供但给了出生信息，你可以“参考推算八字”参与分析：只需要在 request_summary 开头用一句话注明“注意：八字推算仅供参考。”，不要在每个推荐/备选时段的 reasons/notes 中重复该句。\n" +
                    "\n" +
                    "严格 JSON schema：\n" +
                    "{\n" +
                    "  \"need_more_info\": false,\n" +
                    "  \"missing_fields\": [],\n" +
                    "  \"follow_up_questions\": [],\n" +
                    "  \"request_summary\": \"\",\n" +
                    "  \"recommended_slots\": [\n" +
                    "    {\n" +
                    "      \"start\": \"YYYY-MM-DD HH:mm\",\n" +
                    "      \"end\": \"YYYY-MM-DD HH:mm\",\n" +
                    "      \"score\": 0,\n" +
                    "      \"reasons\": [],\n" +
                    "      \"notes\": []\n" +
                    "    }\n" +
                    "  ],\n" +
                    "  \"backup_slots\": [],\n" +
                    "  \"avoid_slots\": [\n" +
                    "    {\n" +
                    "      \"start\": \"YYYY-MM-DD HH:mm\",\n" +
                    "      \"end\": \"YYYY-MM-DD HH:mm\",\n" +
                    "      \"reason\": \"\"\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}"
    }

    /**
     * An optional "cityId" extra pre-fills the location, which the LOCATION question then offers
     * as "同上".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auspicious_deep_analysis)
        setupTopBar(R.id.topNavigationContainer, "深度测算")

        // cityId 作为默认地点
        val cityId = intent.getStringExtra("cityId")?.trim().orEmpty()
        if (cityId.isNotBlank()) {
            input.location = cityId
        }

        // Order matters: views are bound first, then listeners attached, and the welcome message
        // is posted last because it needs the adapter.
        initViews()
        setupInsets()
        setupRecyclerView()
        setupClickListeners()
        addWelcomeAndFirstQuestion()
    }

    private fun initViews() {
        recyclerViewChat = findViewById(R.id.recyclerViewChat)
        editTextMessage = findViewById(R.id.editTextMessage)
        btnSend = findViewById(R.id.btnSend)

        layoutDateRangeActions = findViewById(R.id.layoutDateRangeActions)
        tvDateRangePreview = findViewById(R.id.tvDateRangePreview)
        btnPickStartDate = findViewById(R.id.btnPickStartDate)
        btnPickEndDate = findViewById(R.id.btnPickEndDate)
        btnConfirmDateRange = findViewById(R.id.btnConfirmDateRange)
    }

    /**
     * Pads the input bar so it stays above the navigation bar and the keyboard.
     */
    private fun setupInsets() {
        val inputLayout = findViewById<View>(R.id.layoutInput)
        // Captured once outside the listener, so each inset pass sets the padding from the
        // original value instead of adding to the previous one.
        val basePadding = inputLayout.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(inputLayout) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())

            // Takes the larger inset rather than the sum; the keyboard inset already covers the
            // navigation bar area, so adding both would pad twice.
            val bottomInset = maxOf(systemBars.bottom, ime.bottom)
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, basePadding + bottomInset)

            // A positive keyboard inset means it is showing, so the newest message is scrolled
            // back into view.
            if (ime.bottom > 0) {
                scrollToBottom()
            }
            insets
        }
        ViewCompat.requestApplyInsets(inputLayout)
    }

    private fun setupRecyclerView() {
        adapter = MessageAdapter(messages)
        recyclerViewChat.layoutManager = LinearLayoutManager(this).apply {
            stackFromEnd = false
        }
        recyclerViewChat.adapter = adapter
        // When the list's bottom edge moves up, for example because the keyboard shrinks the
        // layout, it re-scrolls after layout so the last message stays visible.
        recyclerViewChat.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) {
                recyclerViewChat.post { scrollToBottom() }
            }
        }
    }

    private fun setupClickListeners() {
        btnSend.setOnClickListener { onSendClicked() }
        // Lets the keyboard's send action submit the text the same way as the send button; other
        // actions return false and are left to the default handling.
        editTextMessage.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                onSendClicked()
                true
            } else {
                false
            }
        }
        // Scrolling is delayed slightly on focus so it runs after the keyboard has started to
        // change the layout.
        editTextMessage.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                editTextMessage.postDelayed({ scrollToBottom() }, 300)
            }
        }

        btnPickStartDate.setOnClickListener { pickDate(isStart = true) }
        btnPickEndDate.setOnClickListener { pickDate(isStart = false) }
        btnConfirmDateRange.setOnClickListener { confirmDateRangeFromPicker() }
    }

    private fun addWelcomeAndFirstQuestion() {
        addReceived("开始“深度测算”。我会按顺序问你几个问题，信息齐全后才会开始测算。")
        askCurrentStepQuestion()
    }

    /**
     * Blank input is dropped without echo. While RUNNING, the text is echoed but not treated as an
     * answer, so `handleUserAnswer` never sees RUNNING from this path.
     */
    private fun onSendClicked() {
        val text = editTextMessage.text?.toString()?.trim().orEmpty()
        if (text.isBlank()) return

        addSent(text)
        editTextMessage.setText("")

        if (step == Step.RUNNING) {
            addReceived("正在测算中，请稍等…")
            return
        }

        handleUserAnswer(text)
    }

    /**
     * Each branch stores the answer, moves `step` forward by one and asks the next question. The
     * invalid LOCATION and DATE_RANGE branches instead reply with a hint and return, leaving
     * `step` unchanged so the same question is answered again.
     */
    private fun handleUserAnswer(answer: String) {
        when (step) {
            Step.EVENT_TYPE -> {
                input.eventType = answer
                step = Step.LOCATION
                askCurrentStepQuestion()
            }
            Step.LOCATION -> {
                val normalized = answer.trim()
                val location = when {
                    // "同上" or "默认" reuse the pre-filled location; if none exists, the result is
                    // blank and the user is asked again.
                    normalized == "同上" || normalized == "默认" -> input.location.orEmpty()
                    else -> normalized
                }
                if (location.isBlank()) {
                    addReceived("请告诉我事情发生的城市/地点（例如：北京 / 乌鲁木齐）。")
                    return
                }
                input.location = location
                step = Step.DATE_RANGE
                askCurrentStepQuestion()
            }
            // Typed input is accepted only in the exact `parseDateRange` shape, for example
            // "2026-01-01~2026-01-31"; anything else re-prompts toward the picker buttons.
            Step.DATE_RANGE -> {
                val dates = parseDateRange(answer)
                if (dates == null) {
                    addReceived("日期范围请用上方按钮选择；也可按 `YYYY-MM-DD~YYYY-MM-DD` 输入（例如：2026-01-01~2026-01-31）。")
                    return
                }
                input.dateRangeStart = dates.first
                input.dateRangeEnd = dates.second
                // 回填 picker 选中态
                selectedStartDate = runCatching { ymdFormat.parse(dates.first) }.getOrNull()?.let { d -> Calendar.getInstance().apply { time = d } }
                selectedEndDate = runCatching { ymdFormat.parse(dates.second) }.getOrNull()?.let { d -> Calendar.getInstance().apply { time = d } }
                updateDateRangeActionsUi()
                // Hides the bar directly because this path skips `confirmDateRangeFromPicker`.
                layoutDateRangeActions.visibility = View.GONE

                step = Step.BIRTH_INFO
                askCurrentStepQuestion()
            }
            Step.BIRTH_INFO -> {
                // "跳过" leaves the field null, which `buildUserPrompt` later prints as "未提供"; the
                // same rule applies to the next two steps.
                if (!answer.equals("跳过", ignoreCase = true)) input.birthInfo = answer
                step = Step.CONSTRAINTS
                askCurrentStepQuestion()
            }
            Step.CONSTRAINTS -> {
                if (!answer.equals("跳过", ignoreCase = true)) input.constraints = answer
                step = Step.BAZI
                askCurrentStepQuestion()
            }
            Step.BAZI -> {
                if (!answer.equals("跳过", ignoreCase = true)) input.bazi = answer
                startDeepAnalysis()
            }
            // Only DONE arrives here from the send path; "重填" restarts and keeps the last
            // location.
            Step.RUNNING, Step.DONE -> {
                // 结束后如果再发消息：提供一个简单的重启提示
                val reply = answer.trim()
                if (reply == "重填") {
                    resetFlow(keepLocation = true)
                } else {
                    addReceived("如需重新测算，请回复 `重填`。")
                }
            }
        }
    }

    /**
     * Posts the prompt for the current step. It also controls the date bar: the bar is shown and
     * refreshed only for DATE_RANGE and hidden for every other step.
     */
    private fun askCurrentStepQuestion() {
        when (step) {
            Step.EVENT_TYPE -> {
                addReceived("1/6 你要择吉的事项是什么？（开业/搬家/结婚/签约/入宅/动土/出行…）")
            }
            Step.LOCATION -> {
                val exist = input.location
                if (exist.isNullOrBlank()) {
                    addReceived("2/6 事情发生的城市/地点是哪里？（例如：北京 / 乌鲁木齐）")
                } else {
                    addReceived("2/6 事情发生的城市/地点是哪里？（回复“同上”使用：$exist）")
                }
            }
            // Refreshes the button labels before showing the bar, so selections kept from a typed
            // range or a previous pick appear right away.
            Step.DATE_RANGE -> {
                // 显示可选按钮
                layoutDateRangeActions.visibility = View.VISIBLE
                updateDateRangeActionsUi()
                addReceived("3/6 请选择日期范围（点下方按钮选择开始/结束日期，然后点“确认日期范围”）。")
            }
            Step.BIRTH_INFO -> {
                addReceived("4/6 你的出生信息（可选，用于更个性化）：公历出生年月日+时间/出生地/性别。回复“跳过”可不填。")
            }
            Step.CONSTRAINTS -> {
                addReceived("5/6 有无现实限制/避开项？（可选，如：只周末、上午优先、避开某天）。回复“跳过”可不填。")
            }
            Step.BAZI -> {
                addReceived("6/6 你的生辰八字是什么？（如：甲子年 乙丑月 丙寅日 丁卯时）。不知道可回复“跳过”（将仅基于出生信息参考推算）。")
            }
            Step.RUNNING -> {
                addReceived("正在测算中…")
            }
            Step.DONE -> {
                addReceived("测算已完成。如需重新测算，请回复“重填”。")
            }
        }

        // 当前步骤不是日期时隐藏日期操作区
        if (step != Step.DATE_RANGE) {
            layoutDateRangeActions.visibility = View.GONE
        }
    }

    /**
     * With a blank key, it returns before changing `step`. The flow therefore stays at BAZI, and
     * the next reply is stored as bazi and retries this method.
     */
    private fun startDeepAnalysis() {
        val apiKey = BuildConfig.DEEPSEEK_API_KEY
        if (apiKey.isBlank()) {
            android.widget.Toast.makeText(
                this,
                "未配置 DeepSeek API Key（请在 local.properties 中设置 DEEPSEEK_API_KEY）",
                android.widget.Toast.LENGTH_LONG
            ).show()
            addReceived("未检测到 DeepSeek API Key，无法进行深度测算。")
            return
        }

        val eventType = input.eventType.orEmpty().trim()
        val location = input.location.orEmpty().trim()
        val start = input.dateRangeStart.orEmpty().trim()
        val end = input.dateRangeEnd.orEmpty().trim()

        // Only these four answers are required; if any is blank, the flow moves to DONE so the
        // user must reply "重填".
        if (eventType.isBlank() || location.isBlank() || start.isBlank() || end.isBlank()) {
            addReceived("信息不完整，无法开始测算。请回复“重填”。")
            step = Step.DONE
            return
        }

        // `step` is set to RUNNING and input is disabled before the coroutine starts, so no answer
        // or date confirmation can reach the flow while the request is pending.
        step = Step.RUNNING
        setInputEnabled(false)
        addReceived("收到，开始测算…")

        // `lifecycleScope` is cancelled with the activity, so the request does not post messages
        // after it is destroyed.
        lifecycleScope.launch {
            try {
                val userPrompt = buildUserPrompt()
                val raw = deepseekClient.chatCompletion(SYSTEM_PROMPT, userPrompt, 1400)
                val json = deepseekClient.extractJsonObject(raw)
                // Bad JSON yields null instead of an exception, so the raw reply is shown,
                // encoded, rather than a failure message.
                val parsed = runCatching { gson.fromJson(json, DeepAnalysisAiResponse::class.java) }.getOrNull()
                val normalized = parsed?.let { normalizeAiResponse(it) }
                if (normalized == null) {
                    addReceived("测算完成（解析失败，展示原始结果）：\n${htmlEncode(raw)}")
                } else {
                    addReceived(formatResult(normalized))
                }
                // Success, parse fallback and exception all end in DONE, and `finally` re-enables
                // input on every path.
                step = Step.DONE
            } catch (e: Exception) {
                addReceived("测算失败：${e.message ?: e.javaClass.simpleName}")
                step = Step.DONE
            } finally {
                setInputEnabled(true)
            }
        }
    }

    /**
     * Builds markup for the result. Only `<b>` tags are added here, and all model text is passed
     * through `htmlEncode` first, so model output cannot add markup of its own. Empty sections are
     * left out, and the final `trim` drops the trailing blank lines.
     */
    private fun formatResult(result: DeepAnalysisAiResponse): String {
        val summary = result.request_summary?.trim().orEmpty()
        val recommended = result.recommended_slots.orEmpty()
        val backup = result.backup_slots.orEmpty()
        val avoid = result.avoid_slots.orEmpty()

        val sb = StringBuilder()
        val eventType = input.eventType?.trim().orEmpty()
        if (eventType.isNotBlank()) {
            sb.append("事项：<b>${htmlEncode(eventType)}</b>").append("\n\n")
        }

        if (summary.isNotBlank()) {
            sb.append(htmlEncode(summary)).append("\n\n")
        }

        // The section title repeats the event type in bold when one was given, for example
        // "推荐时段（<b>开业</b>）：".
        if (recommended.isNotEmpty()) {
            val title = if (eventType.isNotBlank()) "推荐时段（<b>${htmlEncode(eventType)}</b>）：" else "推荐时段："
            sb.append(title).append("\n")
            recommended.forEach { slot ->
                sb.append(formatSlot(slot)).append("\n")
            }
            sb.append("\n")
        }

        if (backup.isNotEmpty()) {
            sb.append("备选时段：").append("\n")
            backup.forEach { slot ->
                sb.append(formatSlot(slot)).append("\n")
            }
            sb.append("\n")
        }

        // Avoid slots are not processed by `normalizeAiResponse`, so their reasons are shown
        // exactly as returned, only encoded.
        if (avoid.isNotEmpty()) {
            sb.append("需避开：").append("\n")
            avoid.forEach { slot ->
                val start = htmlEncode(slot.start.orEmpty())
                val end = htmlEncode(slot.end.orEmpty())
                val reason = slot.reason.orEmpty()
                sb.append("- ").append(start).append(" ~ ").append(end)
                    .append("：").append(htmlEncode(reason)).append("\n")
            }
        }

        return sb.toString().trim()
    }

    /**
     * Renders one slot as a bold time range with an optional score. Reasons and notes each go on
     * their own indented line joined with "；". Blank entries are dropped, and a list that ends up
     * empty drops its whole line.
     */
    private fun formatSlot(slot: DeepAnalysisSlot): String {
        val start = htmlEncode(slot.start.orEmpty())
        val end = htmlEncode(slot.end.orEmpty())
        // A missing score becomes an empty string, so nothing is appended; a score of 85 becomes
        // "（评分 85）".
        val score = slot.score?.let { "（评分 $it）" }.orEmpty()
        val reasons = slot.reasons.orEmpty()
            .filter { it.isNotBlank() }
            .map { htmlEncode(it) }
        val notes = slot.notes.orEmpty()
            .filter { it.isNotBlank() }
            .map { htmlEncode(it) }

        return buildString {
            append("- <b>").append(start).append(" ~ ").append(end).append("</b>")
                .append(score)
            if (reasons.isNotEmpty()) {
                append("\n  理由：").append(reasons.joinToString("；"))
            }
            if (notes.isNotEmpty()) {
                append("\n  注意：").append(notes.joinToString("；"))
            }
        }
    }

    /**
     * A line counts as a disclaimer only if it mentions bazi, mentions inference and has a
     * reference wording. "参考" alone satisfies the last two groups, so "八字仅供参考" and "八字参考" both
     * match, while "生辰吉利" does not.
     */
    private fun isBaziDisclaimer(text: String): Boolean {
        val t = text.trim()
        if (t.isBlank()) return false
        val mentionsBazi = t.contains("八字") || t.contains("生辰")
        val mentionsInference = t.contains("推算") || t.contains("排盘") || t.contains("参考")
        val isDisclaimer = t.contains("仅供参考") || t.contains("仅作参考") || t.contains("参考")
        return mentionsBazi && mentionsInference && isDisclaimer
    }

    /**
     * Returns the kept items plus whether anything was removed. Null, empty or fully filtered
     * lists come back as null, which `formatSlot` treats as no line.
     */
    private fun filterDisclaimer(list: List<String>?): Pair<List<String>?, Boolean> {
        if (list.isNullOrEmpty()) return null to false
        val filtered = list.filterNot { isBaziDisclaimer(it) }
        val changed = filtered.size != list.size
        return (if (filtered.isEmpty()) null else filtered) to changed
    }

    /**
     * Removes disclaimer lines from the reasons and notes of recommended and backup slots. If
     * anything was removed, the disclaimer is restored once at the head of the summary. Example:
     * reasons ["宜开市", "八字推算仅供参考"] become ["宜开市"], and summary "适合上午" becomes
     * "注意：八字推算仅供参考。\n\n适合上午".
     */
    private fun normalizeAiResponse(result: DeepAnalysisAiResponse): DeepAnalysisAiResponse {
        var changed = false
        val normalizedRecommended = result.recommended_slots?.map { slot ->
            val (r, rChanged) = filterDisclaimer(slot.reasons)
            val (n, nChanged) = filterDisclaimer(slot.notes)
            if (rChanged || nChanged) changed = true
            slot.copy(reasons = r, notes = n)
        }
        val normalizedBackup = result.backup_slots?.map { slot ->
            val (r, rChanged) = filterDisclaimer(slot.reasons)
            val (n, nChanged) = filterDisclaimer(slot.notes)
            if (rChanged || nChanged) changed = true
            slot.copy(reasons = r, notes = n)
        }
        // An existing marker in the summary stops the disclaimer from being added a second time.
        val originalSummary = result.request_summary?.trim().orEmpty()
        val summary = if (changed) {
            val containsMarker = originalSummary.contains("八字推算") || originalSummary.contains("仅供参考")
            if (containsMarker) originalSummary
            else if (originalSummary.isBlank()) "注意：八字推算仅供参考。"
            else "注意：八字推算仅供参考。\n\n$originalSummary"
        } else {
            originalSummary
        }
        return result.copy(
            request_summary = summary,
            recommended_slots = normalizedRecommended,
            backup_slots = normalizedBackup
        )
    }

    /**
     * Called only after `startDeepAnalysis` has checked the four required fields, so those are
     * appended directly. Blank optional fields are replaced with "未提供" or "无" so the model always
     * sees every key.
     */
    private fun buildUserPrompt(): String {
        val birthInfo = input.birthInfo?.trim().orEmpty()
        val constraints = input.constraints?.trim().orEmpty()
        val bazi = input.bazi?.trim().orEmpty()

        return buildString {
            append("请基于以下信息进行“择吉日-深度测算”，并严格按 System 的 JSON schema 输出：").append("\n")
            append("- 事项类型：").append(input.eventType).append("\n")
            append("- 发生地点：").append(input.location).append("\n")
            append("- 期望日期范围：").append(input.dateRangeStart).append(" 到 ").append(input.dateRangeEnd).append("\n")
            append("- 个人信息（可选）：").append(if (birthInfo.isBlank()) "未提供" else birthInfo).append("\n")
            append("- 现实限制/避开项（可选）：").append(if (constraints.isBlank()) "无" else constraints).append("\n")
            append("- 生辰八字（可选）：").append(if (bazi.isBlank()) "未提供" else bazi).append("\n")
        }
    }

    /**
     * Clears every answer and picker selection and refreshes the bar before asking question 1
     * again. Keeping the location lets "同上" reuse it on the second pass.
     */
    private fun resetFlow(keepLocation: Boolean) {
        val location = if (keepLocation) input.location else null
        input.eventType = null
        input.location = location
        input.dateRangeStart = null
        input.dateRangeEnd = null
        input.birthInfo = null
        input.constraints = null
        input.bazi = null

        selectedStartDate = null
        selectedEndDate = null
        updateDateRangeActionsUi()

        step = Step.EVENT_TYPE
        addReceived("好的，我们重新开始。")
        askCurrentStepQuestion()
    }

    /**
     * Returns the two date strings, or null if the text doesn't split into exactly two parts that
     * each look like yyyy-MM-dd.
     */
    private fun parseDateRange(text: String): Pair<String, String>? {
        // An em dash is turned into "~", and "到" or "至" also split, so "2026-01-01 到 2026-01-31"
        // parses too; a plain hyphen between the dates does not split.
        val normalized = text.replace("—", "~").trim()
        val parts = normalized.split("~", "到", "至").map { it.trim() }.filter { it.isNotBlank() }
        if (parts.size != 2) return null
        val start = parts[0]
        val end = parts[1]

        // Only the digit shape is checked here; real calendar validity is left to the later
        // `ymdFormat.parse`.
        val ymd = Regex("""\d{4}-\d{2}-\d{2}""")
        if (!ymd.matches(start) || !ymd.matches(end)) return null

        return start to end
    }

    /**
     * Opens the wheel picker at the current selection for that side, or at today's date. The
     * opposite side's selection is passed along, the end date for a start pick and the start date
     * for an end pick.
     */
    private fun pickDate(isStart: Boolean) {
        val base = if (isStart) selectedStartDate else selectedEndDate
        val selected = base ?: Calendar.getInstance()
        WheelDatePickerDialog.show(
            this,
            selected,
            if (isStart) null else selectedStartDate,
            if (isStart) selectedEndDate else null
        ) { picked ->
            if (isStart) {
                // A clone is stored, so the selection is a separate object from the Calendar
                // handed to the callback.
                selectedStartDate = picked.clone() as Calendar
            } else {
                selectedEndDate = picked.clone() as Calendar
            }
            updateDateRangeActionsUi()
        }
    }

    /**
     * Labels each button with its chosen date or a placeholder, and enables confirmation only for
     * a valid ordered pair.
     */
    internal fun updateDateRangeActionsUi() {
        val startText = selectedStartDate?.let { ymdFormat.format(it.time) }
        val endText = selectedEndDate?.let { ymdFormat.format(it.time) }
        btnPickStartDate.text = startText ?: "开始日期"
        btnPickEndDate.text = endText ?: "结束日期"

        // A start equal to the end is valid, which allows a one-day range.
        val canConfirm = isDateRangeSelectionValid()
        tvDateRangePreview.text = if (canConfirm) {
            "已选：$startText ~ $endText"
        } else {
            "请选择开始/结束日期"
        }
        btnConfirmDateRange.isEnabled = canConfirm
    }

    private fun isDateRangeSelectionValid(): Boolean {
        val start = selectedStartDate ?: return false
        val end = selectedEndDate ?: return false
        return start.timeInMillis <= end.timeInMillis
    }

    /**
     * Ignored outside DATE_RANGE, and re-checks the range order itself instead of relying only on
     * the disabled button. On success it posts the range as a sent message and advances to
     * BIRTH_INFO.
     */
    private fun confirmDateRangeFromPicker() {
        if (step != Step.DATE_RANGE) return
        val start = selectedStartDate ?: return
        val end = selectedEndDate ?: return
        if (start.timeInMillis > end.timeInMillis) return

        val startText = ymdFormat.format(start.time)
        val endText = ymdFormat.format(end.time)
        input.dateRangeStart = startText
        input.dateRangeEnd = endText
        addSent("日期范围：$startText~$endText")
        layoutDateRangeActions.visibility = View.GONE

        step = Step.BIRTH_INFO
        askCurrentStepQuestion()
    }

    /**
     * User text is passed through `htmlEncode` before it is stored. Received messages are stored
     * as given, so the `<b>` markup from `formatResult` reaches the adapter.
     */
    private fun addSent(content: String) {
        val message = Message(
            htmlEncode(content),
            currentTime(),
            MessageType.SENT
        )
        messages.add(message)
        adapter.notifyItemInserted(messages.size - 1)
        scrollToBottom()
    }

    private fun addReceived(content: String) {
        val message = Message(
            content,
            currentTime(),
            MessageType.RECEIVED
        )
        messages.add(message)
        adapter.notifyItemInserted(messages.size - 1)
        scrollToBottom()
    }

    /**
     * Stamps each message with the current hour and minute in the device locale.
     */
    private fun currentTime(): String {
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
    }

    /**
     * Posted so the scroll runs after the pending layout that includes a just-inserted item.
     */
    private fun scrollToBottom() {
        if (messages.isEmpty()) return
        recyclerViewChat.post {
            recyclerViewChat.scrollToPosition(messages.size - 1)
        }
    }

    /**
     * Toggles every input control together for the RUNNING phase.
     */
    private fun setInputEnabled(enabled: Boolean) {
        editTextMessage.isEnabled = enabled
        btnSend.isEnabled = enabled
        btnPickStartDate.isEnabled = enabled
        btnPickEndDate.isEnabled = enabled
        // Re-enabling still respects the picker rule, so confirmation stays off until both dates
        // form a valid range.
        btnConfirmDateRange.isEnabled = enabled && isDateRangeSelectionValid()
    }
}
