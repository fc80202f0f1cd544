/*
 * Shows the days suited to one event in one city, fetched once from CalendarRepository and then
 * filtered in memory by weekend or workday, with no new fetch. onViewCreated reads the arguments,
 * wires the adapter, retry button and filter chips, then starts loadAuspiciousDays. A successful
 * load stores the sorted result in allDays and calls applyFilterAndRender, which each chip change
 * also calls. allDays and filterMode are the state those two methods share, so the list can be
 * redrawn in any filter mode. Tapping a day opens AlmanacActivity for that date and city.
 */
package com.brileria.jsq.calendar.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.ChipGroup
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.model.AuspiciousDayInfo
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import com.brileria.jsq.calendar.ui.adapter.AuspiciousDayAdapter
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AuspiciousListFragment : Fragment() {

    companion object {
        private const val ARG_CITY_ID = "cityId"
        internal const val ARG_EVENT = "event"

        /**
         * Puts both values into the fragment's arguments, so they survive re-creation;
         * onViewCreated reads them back under the same keys.
         */
        fun newInstance(cityId: String, event: String): AuspiciousListFragment {
            val args = Bundle().apply {
                putString(ARG_CITY_ID, cityId)
                putString(ARG_EVENT, event)
            }
            return AuspiciousListFragment().apply { arguments = args }
        }
    }

    private lateinit var repository: CalendarRepository
    private lateinit var adapter: AuspiciousDayAdapter

    /**
     * Used both for the repository query and as the extra passed to AlmanacActivity when a day is
     * tapped.
     */
    private var cityId: String = ""
    private var event: String = ""

    // 原始的未来90天适宜日全集（已排序升序）
    private var allDays: List<AuspiciousDayInfo> = emptyList()

    // 当前筛选模式
    private var filterMode: FilterMode = FilterMode.ALL

    /**
     * Parses with the default time zone, as does the Calendar in isWeekend, so a "yyyy-MM-dd"
     * value keeps its own weekday.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    private enum class FilterMode { ALL, WEEKEND, WORKDAY }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_auspicious_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments fall back to a fixed city and an empty event, so the screen still
        // loads instead of failing.
        cityId = arguments?.getString(ARG_CITY_ID) ?: "北京"
        event = arguments?.getString(ARG_EVENT) ?: ""

        repository = CalendarRepository.getInstance(requireContext())

        // 标题显示事件
        view.findViewById<TextView>(R.id.tvEventName).text = event

        // RecyclerView
        val rvDays = view.findViewById<RecyclerView>(R.id.rvDays)
        adapter = AuspiciousDayAdapter { day ->
            // 点击跳转到该城市该日期的黄历
            startActivity(
                Intent(requireContext(), AlmanacActivity::class.java).apply {
                    putExtra("date", day.date)
                    putExtra("cityId", cityId)
                }
            )
        }
        rvDays.layoutManager = LinearLayoutManager(requireContext())
        rvDays.adapter = adapter

        // 重选事件
        view.findViewById<MaterialButton>(R.id.btnChangeEvent).setOnClickListener {
            activity?.onBackPressed()
        }

        // 重试按钮
        view.findViewById<MaterialButton>(R.id.btnRetry).setOnClickListener {
            // Retry runs the whole load again, and allDays is replaced only if that load succeeds.
            loadAuspiciousDays(view)
        }

        // 筛选 ChipGroup
        view.findViewById<ChipGroup>(R.id.chipGroupFilter).setOnCheckedChangeListener { _, checkedId ->
            filterMode = when (checkedId) {
                R.id.chipWeekend -> FilterMode.WEEKEND
                R.id.chipWorkday -> FilterMode.WORKDAY
                else -> FilterMode.ALL
            }
            // Re-filters the allDays already in memory; if the first load has not finished,
            // allDays is still empty and the no-days message shows.
            applyFilterAndRender(view)
        }

        // 开始加载
        loadAuspiciousDays(view)
    }

    /**
     * 加载未来90天适宜日全集
     */
    private fun loadAuspiciousDays(view: View) {
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        val layoutState = view.findViewById<View>(R.id.layoutState)
        val tvState = view.findViewById<TextView>(R.id.tvState)
        val rvDays = view.findViewById<RecyclerView>(R.id.rvDays)
        val tvDaysCount = view.findViewById<TextView>(R.id.tvDaysCount)

        // Tied to the view lifecycle, so these callbacks, which touch the views, stop once the
        // view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE
            layoutState.visibility = View.GONE
            rvDays.visibility = View.VISIBLE

            // 调用 filterAuspiciousDays
            val result = repository.filterAuspiciousDays(cityId, event)
            // Dates that fail to parse map to null, which sortedBy places before all parsed dates.
            // On failure allDays keeps its earlier value and only the state panel and count text
            // change.
            result.fold({ daysInfo ->
                // 1. 确保全集按日期升序排序
                allDays = daysInfo.sortedBy { parseDateMillis(it.date) }

                // 2. 根据当前筛选模式更新列表 UI
                applyFilterAndRender(view)
            }, { error ->
                rvDays.visibility = View.GONE
                layoutState.visibility = View.VISIBLE
                tvState.text = error.message ?: "加载失败"
                tvDaysCount.text = "加载失败"
            })

            // Runs after either branch, so the spinner is hidden after success and after failure.
            progressBar.visibility = View.GONE
        }
    }

    /**
     * 根据筛选模式对 allDays 过滤，并更新 RecyclerView UI
     */
    private fun applyFilterAndRender(view: View) {
        val layoutState = view.findViewById<View>(R.id.layoutState)
        val tvState = view.findViewById<TextView>(R.id.tvState)
        val rvDays = view.findViewById<RecyclerView>(R.id.rvDays)
        val tvDaysCount = view.findViewById<TextView>(R.id.tvDaysCount)

        // 从全集中过滤出列表数据
        val filteredList: List<AuspiciousDayInfo> = when (filterMode) {
            // Example: if allDays holds a Saturday, a Monday and an unparseable date, WEEKEND
            // keeps one day and WORKDAY keeps two, because isWeekend treats a failed parse as not
            // a weekend.
            FilterMode.ALL -> allDays
            FilterMode.WEEKEND -> allDays.filter { isWeekend(it.date) }
            FilterMode.WORKDAY -> allDays.filter { !isWeekend(it.date) }
        }

        // Two empty messages: one when the load itself returned nothing, one when days exist but
        // the filter removed all of them.
        if (filteredList.isEmpty()) {
            rvDays.visibility = View.GONE
            layoutState.visibility = View.VISIBLE
            tvState.text = when {
                allDays.isEmpty() -> "未来90天内没有适合的吉日，可尝试换事件"
                else -> "没有符合筛选条件的吉日，可切换筛选或换事件"
            }
        } else {
            rvDays.visibility = View.VISIBLE
            layoutState.visibility = View.GONE
            // The empty branch never clears the adapter; its old rows are only hidden along with
            // the RecyclerView.
            adapter.setData(filteredList)
        }

        val suffix = when (filterMode) {
            FilterMode.ALL -> ""
            FilterMode.WEEKEND -> "（仅周末）"
            FilterMode.WORKDAY -> "（仅工作日）"
        }
        // Counts the filtered list, not allDays. With 5 loaded days of which 2 fall on weekends,
        // the weekend filter shows 2.
        tvDaysCount.text = if (filteredList.isEmpty()) {
            "未来90天$suffix 暂无吉日"
        } else {
            "未来90天共有 ${filteredList.size} 个吉日$suffix"
        }
    }

    /**
     * 判断日期是否为周末
     * @param date yyyy-MM-dd
     */
    private fun isWeekend(date: String): Boolean {
        // A date that cannot be parsed counts as a workday.
        val millis = parseDateMillis(date) ?: return false
        val cal = Calendar.getInstance().apply {
            timeInMillis = millis
        }
        // Calendar.SUNDAY=1 ... SATURDAY=7
        val dow = cal.get(Calendar.DAY_OF_WEEK)
        return dow == Calendar.SATURDAY || dow == Calendar.SUNDAY
    }

    private fun parseDateMillis(date: String): Long? {
        return try {
            // Bad input either returns null or throws; both cases end as null.
            dateFormat.parse(date)?.time
        } catch (e: Exception) {
            null
        }
    }
}
