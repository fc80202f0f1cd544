/*
 * Row adapter for hourly weather, where each row shows a time label and a temperature.
 */
package com.brileria.jsq.calendar.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.model.RealtimeWeatherHourly

/**
 * 逐小时天气列表（天气页以折线图展示逐小时温度，此列表保持隐藏）
 */
class HourlyTrendAdapter : RecyclerView.Adapter<HourlyTrendAdapter.ViewHolder>() {

    private val items: List<RealtimeWeatherHourly> = emptyList()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvHourlyTime: TextView = view.findViewById(R.id.tvHourlyTime)
        val tvHourlyTemp: TextView = view.findViewById(R.id.tvHourlyTemp)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hourly_trend, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val hour = items[position]
        // Uses hour when present, otherwise time, otherwise an empty string.
        holder.tvHourlyTime.text = hour.hour ?: hour.time.orEmpty()
        // A null temp shows only the degree sign.
        holder.tvHourlyTemp.text = "${hour.temp.orEmpty()}°"
    }

    override fun getItemCount(): Int = items.size
}
