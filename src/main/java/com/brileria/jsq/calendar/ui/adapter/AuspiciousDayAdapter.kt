/*
 * Lists auspicious days with the date, lunar text and 宜/忌 lines, and calls onDayClick with the
 * tapped day. setData replaces the list and redraws all rows. When a day has no lunarDate, the
 * lunar text is computed locally from its year-month-day date through LunarCalendar.
 */
package com.brileria.jsq.calendar.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.model.AuspiciousDayInfo
import com.brileria.jsq.calendar.util.LunarCalendar

/**
 * 吉日列表：日期、农历和当日宜忌，点击回调该日
 */
class AuspiciousDayAdapter(
    private val onDayClick: (AuspiciousDayInfo) -> Unit
) : RecyclerView.Adapter<AuspiciousDayAdapter.ViewHolder>() {

    private var days: List<AuspiciousDayInfo> = emptyList()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDayDate: TextView = view.findViewById(R.id.tvDayDate)
        val tvDayLunar: TextView = view.findViewById(R.id.tvDayLunar)
        val tvDayDetail: TextView = view.findViewById(R.id.tvDayDetail)
    }

    fun setData(newDays: List<AuspiciousDayInfo>) {
        days = newDays
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_auspicious_day, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val day = days[position]
        holder.tvDayDate.text = day.date
        // ifEmpty calls lunarText only when the stored lunar date is empty.
        holder.tvDayLunar.text = day.lunarDate.ifEmpty { lunarText(day.date) }
        holder.tvDayDetail.text = buildString {
            // The 宜 line is always written, even when the list is empty; the 忌 line is added only
            // when avoid has entries.
            append("宜：").append(day.suitable.joinToString(" "))
            if (day.avoid.isNotEmpty()) append("\n忌：").append(day.avoid.joinToString(" "))
        }
        holder.itemView.setOnClickListener { onDayClick(day) }
    }

    override fun getItemCount(): Int = days.size

    private fun lunarText(date: String): String {
        // Non-numeric parts are dropped, so 2024-05-0x leaves two parts and returns an empty
        // string. Parts need not be zero-padded: 2024-5-1 still works.
        val parts = date.split("-").mapNotNull { it.toIntOrNull() }
        if (parts.size != 3) return ""
        val lunar = LunarCalendar.getLunarInfo(parts[0], parts[1], parts[2])
        // lunarMonthName already ends in 月, so the result reads like 农历八月十五.
        return "农历${lunar.lunarMonthName}${lunar.lunarDayName}"
    }
}
