/*
 * Feeds a list of Currency values to a spinner, using the platform simple spinner layouts. The
 * closed spinner shows the symbol and name, while the open list also shows the code in
 * parentheses. Both use white text, and drop-down rows get a dark grey background behind it.
 */
package com.brileria.jsq

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class CurrencyAdapter(
    context: Context,
    private val currencies: List<Currency>
) : ArrayAdapter<Currency>(context, android.R.layout.simple_spinner_item, currencies) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when one is given and inflates the platform layout otherwise;
        // both layouts hold a TextView with the id text1.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_spinner_item, parent, false)

        val currency = getItem(position)
        val textView = view.findViewById<TextView>(android.R.id.text1)

        // 设置货币显示文本
        textView.text = "${currency?.symbol} ${currency?.name}"
        textView.setTextColor(Color.WHITE) // 纯白色文字

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)

        val currency = getItem(position)
        val textView = view.findViewById<TextView>(android.R.id.text1)

        // 设置下拉列表中的文本，显示名称和代码
        textView.text = "${currency?.symbol} ${currency?.name} (${currency?.code})"
        textView.setTextColor(Color.WHITE) // 纯白色文字
        view.setBackgroundColor(0xFF333333.toInt()) // 深灰背景

        return view
    }
}
