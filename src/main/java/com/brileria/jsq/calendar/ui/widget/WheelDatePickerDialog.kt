/*
 * Inflates a DatePicker into an AlertDialog, applies the optional earliest and latest dates, and
 * starts at initialDate. On 确定 it builds a fresh Calendar for the picked date and hands it to
 * onDateSelected; 取消 only dismisses, without a callback.
 */
package com.brileria.jsq.calendar.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.DatePicker
import androidx.appcompat.app.AlertDialog
import com.brileria.jsq.R
import java.util.Calendar

/**
 * 滚轮日期选择对话框：可限定最早和最晚日期，确定后回调所选日期（新的 Calendar）
 */
object WheelDatePickerDialog {

    fun show(
        context: Context,
        initialDate: Calendar,
        minDate: Calendar? = null,
        maxDate: Calendar? = null,
        onDateSelected: (Calendar) -> Unit
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_date_picker, null)
        val datePicker = view.findViewById<DatePicker>(R.id.datePicker)
        // A null bound leaves the picker's own limit in place; bounds are applied before the
        // initial date is set.
        minDate?.let { datePicker.minDate = it.timeInMillis }
        maxDate?.let { datePicker.maxDate = it.timeInMillis }
        // Calendar.MONTH is 0-based, which matches the month argument DatePicker expects.
        datePicker.updateDate(
            initialDate.get(Calendar.YEAR),
            initialDate.get(Calendar.MONTH),
            initialDate.get(Calendar.DAY_OF_MONTH)
        )
        AlertDialog.Builder(context)
            .setTitle("选择日期")
            .setView(view)
            .setPositiveButton("确定") { _, _ ->
                val picked = Calendar.getInstance().apply {
                    // clear() resets every field, so the result is midnight of the picked date
                    // rather than carrying over the current time of day.
                    clear()
                    set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
                }
                onDateSelected(picked)
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
