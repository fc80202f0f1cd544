/*
 * Shows each forecast day as its date, weather text and temperature range. setData swaps in a new
 * list and redraws all rows.
 */
package com.brileria.jsq.calendar.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.model.WeatherDailyInfo

/**
 * 多日天气预报列表
 */
class WeatherDailyAdapter : RecyclerView.Adapter<WeatherDailyAdapter.ViewHolder>() {

    private var items: List<WeatherDailyInfo> = emptyList()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDailyDate: TextView = view.findViewById(R.id.tvDailyDate)
        val tvDailyText: TextView = view.findViewById(R.id.tvDailyText)
        val tvDailyTemp: TextView = view.findViewById(R.id.tvDailyTemp)
    }

    fun setData(newItems: List<WeatherDailyInfo>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_weather_daily, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val day = items[position]
        holder.tvDailyDate.text = day.date
        // If the day and night text are the same it is shown once; otherwise they are joined with
        // 转, e.g. 晴 and 多云 become 晴转多云.
        holder.tvDailyText.text =
            if (day.textDay == day.textNight) day.textDay else "${day.textDay}转${day.textNight}"
        // Low comes first, then high, e.g. 18° ~ 26°.
        holder.tvDailyTemp.text = "${day.tempMin}° ~ ${day.tempMax}°"
    }

    override fun getItemCount(): Int = items.size
}
