/*
 * Shows a grid of CalendarDay cells and tracks one selected position, which starts on today's cell
 * and moves when a real day is tapped. setDays replaces the whole list and resets the selection.
 * setSelectedPosition rebinds only the old and new cells. DayViewHolder.bind decides each cell's
 * text, background and colours from the day and from whether it is selected. Cells whose day is
 * zero or less stay blank and ignore taps.
 */
package com.brileria.jsq.calendar.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brileria.jsq.R
import java.util.Calendar

/**
 * 日历日期 Adapter
 */
class CalendarDayAdapter(
    private val onDayClick: (CalendarDay) -> Unit
) : RecyclerView.Adapter<CalendarDayAdapter.DayViewHolder>() {

    private var days = emptyList<CalendarDay>()
    /**
     * A value of -1 means that no cell is selected.
     */
    private var selectedPosition = -1

    fun setDays(newDays: List<CalendarDay>) {
        days = newDays
        // A new list drops any earlier selection and places it on the first isToday entry, or -1
        // if there is none; notifyDataSetChanged then rebinds every cell.
        selectedPosition = days.indexOfFirst { it.isToday }.takeIf { it >= 0 } ?: -1
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        // Only the two affected cells are rebound, and a negative old or new position is skipped,
        // so passing -1 just clears the highlight.
        if (old >= 0) notifyItemChanged(old)
        if (position >= 0) notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_calendar_day, parent, false)
        return DayViewHolder(view)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val day = days[position]
        val isSelected = position == selectedPosition
        holder.bind(day, isSelected)

        holder.itemView.setOnClickListener {
            // Blank padding cells neither select nor report a tap; the selection moves before the
            // callback runs.
            if (day.day > 0) {
                setSelectedPosition(position)
                onDayClick(day)
            }
        }
    }

    override fun getItemCount(): Int = days.size

    class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val layoutDay: LinearLayout = itemView.findViewById(R.id.layoutDay)
        private val tvDay: TextView = itemView.findViewById(R.id.tvDay)
        private val tvLunar: TextView = itemView.findViewById(R.id.tvLunar)

        fun bind(day: CalendarDay, isSelected: Boolean) {
            if (day.day <= 0) {
                tvDay.text = ""
                tvLunar.text = ""
                layoutDay.isClickable = false
                // The background is cleared because a recycled holder may still carry the selected
                // or today drawable.
                tvDay.background = null
                return
            }

            tvDay.text = day.day.toString()
            tvLunar.text = day.lunarDay ?: ""

            val colorRed = 0xFFE53935.toInt()
            val colorBlue = 0xFF1976D2.toInt()
            val colorMain = 0xFF333333.toInt()
            val colorHint = 0xFF999999.toInt()

            // Selected styling outranks today's styling, and only plain days get weekend
            // colouring.
            if (isSelected) {
                tvDay.setBackgroundResource(R.drawable.bg_calendar_selected)
                tvDay.setTextColor(0xFFFFFFFF.toInt())
            } else if (day.isToday) {
                tvDay.setBackgroundResource(R.drawable.bg_calendar_today)
                tvDay.setTextColor(colorBlue)
            } else {
                tvDay.background = null

                val cal = Calendar.getInstance()
                // Calendar months are zero-based, so month 1 is set as 0; DAY_OF_WEEK then gives
                // SUNDAY for colorRed and SATURDAY for colorBlue.
                cal.set(day.year, day.month - 1, day.day)
                val week = cal.get(Calendar.DAY_OF_WEEK)

                tvDay.setTextColor(
                    when (week) {
                        Calendar.SUNDAY -> colorRed
                        Calendar.SATURDAY -> colorBlue
                        else -> colorMain
                    }
                )
            }

            tvLunar.setTextColor(
                if (day.festival != null || day.solarTerm != null) colorRed else colorHint
            )

            // This replaces the text set above: a festival wins over a solar term, which wins over
            // the lunar day, and having either of the first two also made the text colorRed.
            tvLunar.text = day.festival ?: day.solarTerm ?: day.lunarDay ?: ""
        }
    }
}
