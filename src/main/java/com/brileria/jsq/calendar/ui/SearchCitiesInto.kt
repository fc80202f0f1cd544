/*
 * Runs one repository search for the keyword while a progress bar shows, then puts the results in
 * the adapter or clears it with a no-match or failure message.
 */
package com.brileria.jsq.calendar.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 搜索城市
 */
internal suspend fun searchCitiesInto(
    progressBar: ProgressBar,
    tvEmpty: TextView,
    activity: WeatherMainActivity,
    keyword: String,
    adapter: WeatherMainActivity.CityAdapter
) {
    progressBar.visibility = View.VISIBLE
    tvEmpty.visibility = View.GONE
    
    val result = activity.repository.searchCities(keyword)
    progressBar.visibility = View.GONE
    
    result.onSuccess { cities ->
        if (cities.isEmpty()) {
            tvEmpty.visibility = View.VISIBLE
            tvEmpty.text = "未找到匹配城市"
            // Clearing the adapter stops the previous keyword's results from staying under the
            // message.
            adapter.setData(emptyList())
        } else {
            adapter.setData(cities)
        }
    }
    
    result.onFailure {
        tvEmpty.visibility = View.VISIBLE
        tvEmpty.text = "搜索失败"
        adapter.setData(emptyList())
    }
}
