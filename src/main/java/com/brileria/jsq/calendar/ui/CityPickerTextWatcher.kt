/*
 * Debounces a city search box: each edit cancels the job held in the shared searchJob reference,
 * then a blank trimmed keyword makes the activity load hot cities. A non-blank keyword starts a
 * lifecycle-scoped coroutine that searches after 300 ms.
 */
package com.brileria.jsq.calendar.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * TextWatcher 实现类（用于城市选择器弹窗的搜索框监听）
 */
class CityPickerTextWatcher(
    private val searchJob: Ref.ObjectRef<Job?>,
    private val tvHotTitle: TextView,
    private val activity: WeatherMainActivity,
    private val cityAdapter: WeatherMainActivity.CityAdapter,
    private val dialogProgressBar: ProgressBar,
    private val tvEmpty: TextView
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Cancelling first means only the last edit within 300 ms reaches searchCitiesInto, so
        // fast typing does not run stale searches.
        searchJob.element?.cancel()
        val keyword = s?.toString()?.trim() ?: ""

        if (keyword.isEmpty()) {
            tvHotTitle.text = "热门城市"
            // Runs without delay, so clearing the box shows hot cities at once.
            activity.loadHotCities(cityAdapter, dialogProgressBar, tvEmpty, tvHotTitle)
        } else {
            tvHotTitle.text = "搜索结果"
            // 防抖：延迟 300ms 后再搜索
            searchJob.element = activity.lifecycleScope.launch {
                delay(300)
                searchCitiesInto(dialogProgressBar, tvEmpty, activity, keyword, cityAdapter)
            }
        }
    }
}
