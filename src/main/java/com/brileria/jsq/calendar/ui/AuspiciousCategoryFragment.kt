/*
 * Turns the city's cached 90-day pack of auspicious days into an event library, then shows it as a
 * two-column grid with section headers. A load fetches the pack through the repository and builds
 * one EventStat per cleaned event name. Each stat counts the days on which that name is a good
 * event and carries one category. renderEventList rebuilds the adapter list from the shared state
 * in allEvents, searchQuery and expandedOther, so it only shows events after a load has succeeded.
 * Typing a search switches to a flat list of matches. Otherwise the list shows hot events, five
 * fixed categories and a collapsible "other" section.
 */
package com.brileria.jsq.calendar.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.model.AuspiciousEvents
import com.brileria.jsq.calendar.data.model.AuspiciousPackItem
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import com.brileria.jsq.calendar.data.repository.getCachedAuspiciousPackRaw
import com.brileria.jsq.calendar.ui.adapter.AuspiciousEventAdapter
import kotlinx.coroutines.launch

/**
 * 事件库（按分类展示事件可查看吉日；支持搜索/展开更多/错误重试）
 */
class AuspiciousCategoryFragment : Fragment() {

    /**
     * Set in onViewCreated before the first load, which is the only reader.
     */
    private lateinit var repository: CalendarRepository
    private var cityId: String = "北京"

    private lateinit var adapter: AuspiciousEventAdapter

    /**
     * Output of buildEventLibrary, sorted by count descending. It stays empty until the first
     * successful load and is replaced on each reload.
     */
    private var allEvents: List<EventStat> = emptyList()
    /**
     * Trimmed search text; any non-blank value puts renderEventList into search mode.
     */
    private var searchQuery: String = ""
    /**
     * Set to true only by the More row's click and reset to false on every successful load. Search
     * mode ignores it, so the expansion returns when the search is cleared.
     */
    private var expandedOther: Boolean = false

    companion object {
        private const val ARG_CITY_ID = "cityId"

        /**
         * The hot section takes the first 12 sorted events, but its subtitle shows "Top 12" even
         * when fewer events exist.
         */
        private const val HOT_SIZE = 12
        /**
         * For example, 30 "other" events show 24 tiles plus a More row reading 还有6项.
         */
        private const val OTHER_COLLAPSED_SIZE = 24

        /**
         * Shared by the "other" event keys, the More row and the onMoreClick check, so all three
         * must use the same value.
         */
        private const val SECTION_OTHER = "other"

        /**
         * The city is stored in the arguments and read in onViewCreated, so it survives fragment
         * re-creation.
         */
        fun newInstance(cityId: String): AuspiciousCategoryFragment {
            return AuspiciousCategoryFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CITY_ID, cityId)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_auspicious_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cityId = arguments?.getString(ARG_CITY_ID) ?: "北京"
        repository = CalendarRepository.getInstance(requireContext())

        val rvEvents = view.findViewById<RecyclerView>(R.id.rvEvents)

        val layoutManager = GridLayoutManager(requireContext(), 2)
        // Event taps go to the host activity only when it is an AuspiciousDaysActivity. Only the
        // "other" section's More row expands anything.
        adapter = AuspiciousEventAdapter(
            onEventClick = { eventName ->
                (activity as? AuspiciousDaysActivity)?.showEventList(eventName)
            },
            onMoreClick = { sectionKey ->
                if (sectionKey == SECTION_OTHER) {
                    expandedOther = true
                    renderEventList(view)
                }
            }
        )

        // Reads the adapter's view types at layout time: headers and More rows span both columns,
        // and each event takes one.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 标题与“查看更多”占满整行
                return when (adapter.getItemViewType(position)) {
                    AuspiciousEventAdapter.VIEW_TYPE_HEADER, AuspiciousEventAdapter.VIEW_TYPE_MORE -> 2
                    else -> 1
                }
            }
        }

        rvEvents.layoutManager = layoutManager
        rvEvents.adapter = adapter

        // 搜索
        val etSearch = view.findViewById<TextInputEditText>(R.id.etSearch)
        // Every edit re-renders from allEvents in memory with no reload. Before the first load,
        // allEvents is empty, so the list just stays hidden.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                searchQuery = s?.toString()?.trim().orEmpty()
                renderEventList(view)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        view.findViewById<MaterialButton>(R.id.btnClearSearch).setOnClickListener {
            // Setting empty text fires the watcher above, which returns the list to default mode.
            etSearch.setText("")
        }

        view.findViewById<MaterialButton>(R.id.btnRetry).setOnClickListener {
            loadAndRenderCategories(view)
        }

        // 首次加载
        loadAndRenderCategories(view)

        view.findViewById<MaterialButton>(R.id.btnDeepAnalysis).setOnClickListener {
            (activity as? AuspiciousDaysActivity)?.showDeepAnalysis()
        }
    }

    /**
     * Runs in the view's lifecycle scope, so the load is cancelled when the view is destroyed.
     * Content is made INVISIBLE rather than GONE during loading. Success with events shows the
     * content. An empty result or a failure shows the error layout, whose retry button calls this
     * again. The progress bar is hidden after either outcome.
     */
    private fun loadAndRenderCategories(view: View) {
        val scrollContent = view.findViewById<View>(R.id.scrollContent)
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        val layoutError = view.findViewById<View>(R.id.layoutError)
        val layoutEmpty = view.findViewById<View>(R.id.layoutEmpty)
        val tvError = view.findViewById<TextView>(R.id.tvError)

        viewLifecycleOwner.lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE
            layoutError.visibility = View.GONE
            layoutEmpty.visibility = View.GONE
            scrollContent.visibility = View.INVISIBLE

            // The returned Result is handled by onSuccess and onFailure below.
            val result = repository.getCachedAuspiciousPackRaw(cityId, days = 90)

            result.onSuccess { items ->
                allEvents = buildEventLibrary(items)
                // A fresh library starts with the "other" section collapsed.
                expandedOther = false

                // An empty library uses the error layout, leaving layoutEmpty to mean "no search
                // matches".
                if (allEvents.isEmpty()) {
                    tvError.text = "暂无可用事件（请稍后重试或切换城市）"
                    layoutError.visibility = View.VISIBLE
                } else {
                    renderEventList(view)
                    scrollContent.visibility = View.VISIBLE
                }
            }

            result.onFailure { e ->
                tvError.text = (e.message ?: "加载失败") + "（可重试）"
                layoutError.visibility = View.VISIBLE
            }

            progressBar.visibility = View.GONE
        }
    }

    /**
     * Has three outcomes: no data hides everything, search mode shows a flat list of matches, and
     * default mode shows sections. Each call builds a fresh list and submits it.
     */
    private fun renderEventList(view: View) {
        val layoutEmpty = view.findViewById<View>(R.id.layoutEmpty)
        val rvEvents = view.findViewById<RecyclerView>(R.id.rvEvents)

        // 无数据：由 loadAndRenderCategories 的 layoutError 负责提示；这里只做空态隐藏
        if (allEvents.isEmpty()) {
            adapter.submitList(emptyList())
            layoutEmpty.visibility = View.GONE
            rvEvents.visibility = View.GONE
            return
        }

        val items = mutableListOf<AuspiciousEventAdapter.UiItem>()

        // 1) 搜索模式：平铺展示匹配项
        if (searchQuery.isNotBlank()) {
            // Matching is a case-insensitive substring test. Ties in count are ordered by name
            // ascending.
            val matched = allEvents
                .filter { it.name.contains(searchQuery, ignoreCase = true) }
                .sortedWith(compareByDescending<EventStat> { it.count }.thenBy { it.name })

            // With no matches, the adapter keeps its previous list; it is only hidden.
            if (matched.isEmpty()) {
                rvEvents.visibility = View.GONE
                layoutEmpty.visibility = View.VISIBLE
                return
            }

            layoutEmpty.visibility = View.GONE
            rvEvents.visibility = View.VISIBLE

            items += AuspiciousEventAdapter.Header(
                key = "header:search",
                title = "搜索结果",
                subtitle = "共${matched.size}项"
            )
            // The "search" section key keeps these item keys apart from the same events' keys in
            // default mode.
            matched.forEach { stat ->
                items += stat.toUiItem(sectionKey = "search")
            }

            adapter.submitList(items)
            return
        }

        // 2) 默认模式：热门 + 分类 + 其他（可展开）
        layoutEmpty.visibility = View.GONE
        rvEvents.visibility = View.VISIBLE

        val sorted = allEvents.sortedWith(compareByDescending<EventStat> { it.count }.thenBy { it.name })

        // 热门（全量来自当前接口结果）
        val hot = sorted.take(HOT_SIZE)
        if (hot.isNotEmpty()) {
            items += AuspiciousEventAdapter.Header(
                key = "header:hot",
                title = "热门",
                subtitle = "Top ${HOT_SIZE}"
            )
            hot.forEach { stat -> items += stat.toUiItem(sectionKey = "hot") }
        }

        val grouped = sorted.groupBy { it.category }

        // 分类：按固定顺序输出
        val orderedCategories = listOf("婚姻", "生活", "工商", "建筑", "祭祀")
        orderedCategories.forEach { category ->
            val eventsInCategory = grouped[category].orEmpty()
                .sortedWith(compareByDescending<EventStat> { it.count }.thenBy { it.name })

            // An empty category gets no header.
            if (eventsInCategory.isEmpty()) return@forEach

            items += AuspiciousEventAdapter.Header(
                key = "header:cat:$category",
                title = category,
                subtitle = "共${eventsInCategory.size}项"
            )
            eventsInCategory.forEach { stat ->
                items += stat.toUiItem(sectionKey = "cat:$category")
            }
        }

        // 其他：长尾（可展开）
        val other = grouped["其他"].orEmpty()
            .sortedWith(compareByDescending<EventStat> { it.count }.thenBy { it.name })
        if (other.isNotEmpty()) {
            val showList = if (expandedOther) other else other.take(OTHER_COLLAPSED_SIZE)

            items += AuspiciousEventAdapter.Header(
                key = "header:other",
                title = "更多事件",
                subtitle = "共${other.size}项"
            )

            showList.forEach { stat ->
                items += stat.toUiItem(sectionKey = SECTION_OTHER)
            }

            // The More row appears only while collapsed and truncated, so exactly 24 events show
            // no More row.
            if (!expandedOther && other.size > showList.size) {
                items += AuspiciousEventAdapter.More(
                    key = "more:$SECTION_OTHER",
                    sectionKey = SECTION_OTHER,
                    title = "查看更多（还有${other.size - showList.size}项）"
                )
            }
        }

        adapter.submitList(items)
    }

    /**
     * Builds the key as event:section:name. It is unique within one list because names are unique
     * in allEvents.
     */
    private fun EventStat.toUiItem(sectionKey: String): AuspiciousEventAdapter.Event {
        return AuspiciousEventAdapter.Event(
            key = "event:$sectionKey:${this.name}",
            name = this.name,
            count = this.count
        )
    }

    /**
     * A count is the number of days an event appears, not its total occurrences, because
     * seenInThisDay drops repeats within one day. For example, day 1 with [嫁娶, 嫁娶, 祭祀] and day 2
     * with [嫁娶] give 嫁娶=2 and 祭祀=1. Each name keeps the first non-blank backend category seen for
     * it.
     */
    private fun buildEventLibrary(items: List<AuspiciousPackItem>): List<EventStat> {
        val counter = LinkedHashMap<String, Int>()
        val backendCategoryMap = LinkedHashMap<String, String>()

        for (item in items) {
            val seenInThisDay = LinkedHashSet<String>()
            for (info in item.goodEvents) {
                val name = cleanEventName(info.name) ?: continue
                if (seenInThisDay.add(name)) {
                    counter[name] = (counter[name] ?: 0) + 1

                    val cat = info.category?.trim()
                    if (!cat.isNullOrBlank() && backendCategoryMap[name].isNullOrBlank()) {
                        backendCategoryMap[name] = cat
                    }
                }
            }
        }

        // If no day has a usable event name, no library is built.
        if (counter.isEmpty()) return emptyList()

        // Built once per load and shared by every classifyEvent call.
        val fallbackCategoryMap = buildFallbackCategoryMap()

        return counter.map { (name, count) ->
            val category = classifyEvent(
                eventName = name,
                backendCategory = backendCategoryMap[name],
                fallbackCategoryMap = fallbackCategoryMap
            )
            EventStat(name = name, count = count, category = category)
        }
            .sortedWith(compareByDescending<EventStat> { it.count }.thenBy { it.name })
    }

    /**
     * Maps each event name to its category from AuspiciousEvents.categories, skipping the 热门 list.
     * putIfAbsent makes the first category that lists a name win.
     */
    private fun buildFallbackCategoryMap(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        AuspiciousEvents.categories.forEach { (category, list) ->
            if (category == "热门") return@forEach
            list.forEach { name ->
                map.putIfAbsent(name, category)
            }
        }
        return map
    }

    /**
     * Tries a recognised backend category first, then the static fallback map, and otherwise
     * returns 其他.
     */
    private fun classifyEvent(
        eventName: String,
        backendCategory: String?,
        fallbackCategoryMap: Map<String, String>
    ): String {
        normalizeBackendCategory(backendCategory)?.let { return it }

        fallbackCategoryMap[eventName]?.let { return it }

        return "其他"
    }

    /**
     * Keyword checks run in order and the first match wins, so "婚嫁生活" gives 婚姻. A blank or
     * unrecognised category returns null, which sends classifyEvent on to the fallback map.
     */
    private fun normalizeBackendCategory(category: String?): String? {
        val raw = category?.trim().orEmpty()
        if (raw.isBlank()) return null
        return when {
            raw.contains("婚") -> "婚姻"
            raw.contains("生活") -> "生活"
            raw.contains("工商") || raw.contains("事业") || raw.contains("商务") -> "工商"
            raw.contains("建") || raw.contains("装修") || raw.contains("动土") -> "建筑"
            raw.contains("祭") || raw.contains("祈") || raw.contains("宗教") -> "祭祀"
            else -> null
        }
    }

    /**
     * Whitespace runs are collapsed to one space in the returned name, but the filters test a copy
     * with all spaces removed. For example, " 诸事 不宜 " is dropped, while " 嫁  娶 " becomes "嫁 娶", a
     * different counter key from "嫁娶".
     */
    private fun cleanEventName(raw: String?): String? {
        val t = raw?.trim().orEmpty()
        if (t.isBlank()) return null
        val compact = t.replace(Regex("\\s+"), " ").trim()
        val squashed = compact.replace(" ", "")
        if (squashed.isBlank()) return null

        // 过滤无效词
        if (squashed == "无诸事不宜" || squashed == "无" || squashed == "无事" || squashed == "诸事不宜") return null
        // Also drops any longer phrase that contains 诸事不宜.
        if (squashed.contains("诸事不宜")) return null

        return compact
    }

    /**
     * One library entry: count is the number of days the event appeared, and category is one of
     * the normalised names or 其他.
     */
    private data class EventStat(
        val name: String,
        val count: Int,
        val category: String
    )
}
