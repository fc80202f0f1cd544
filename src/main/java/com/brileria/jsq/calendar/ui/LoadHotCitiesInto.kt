/*
 * Shows a progress bar while the repository fetches hot cities, then fills the adapter. An empty
 * list shows a message, a non-empty one is reordered so 孝感 leads, and a failure falls back to a
 * fixed list.
 */
package com.brileria.jsq.calendar.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 加载热门城市列表
 */
internal suspend fun loadHotCitiesInto(
    progressBar: ProgressBar,
    tvEmpty: TextView,
    activity: WeatherMainActivity,
    adapter: WeatherMainActivity.CityAdapter
) {
    // 辅助方法：确保孝感排在第一
    fun ensureXiaoganFirst(list: List<String>): List<String> {
        // Removes every existing copy so the prepended entry is not duplicated; for example, [北京,
        // 孝感] becomes [孝感, 北京].
        val filtered = list.filter { it != "孝感" }
        return listOf("孝感") + filtered
    }

    progressBar.visibility = View.VISIBLE
    tvEmpty.visibility = View.GONE
    
    val result = activity.repository.getHotCities()
    progressBar.visibility = View.GONE
    
    result.onSuccess { hotCities ->
        if (hotCities.isEmpty()) {
            tvEmpty.visibility = View.VISIBLE
            tvEmpty.text = "暂无热门城市"
            adapter.setData(emptyList())
        } else {
            adapter.setData(ensureXiaoganFirst(hotCities))
        }
    }
    
    // On failure tvEmpty stays hidden, since the fallback list always has entries.
    result.onFailure {
        // 获取失败时使用默认热门城市，孝感排第一
        val defaultCities = listOf(
            "孝感", "北京", "上海", "广州", "深圳",
            "杭州", "南京", "成都", "武汉", "西安",
            "重庆", "苏州", "天津", "长沙", "郑州",
            "青岛", "厦门"
        )
        adapter.setData(defaultCities)
    }
}
