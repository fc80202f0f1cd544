/*
 * Lists currencies as code, symbol plus name, and rate. The adapter holds one list reference;
 * updateData swaps it for a new list and redraws every row.
 */
package com.brileria.jsq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * 汇率列表适配器：每种货币相对于同一基准的汇率
 */
class RateListAdapter(
    private var currencies: List<Currency>
) : RecyclerView.Adapter<RateListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCurrencyCode: TextView = view.findViewById(R.id.tvCurrencyCode)
        val tvCurrencyName: TextView = view.findViewById(R.id.tvCurrencyName)
        val tvRate: TextView = view.findViewById(R.id.tvRate)
    }

    /**
     * Replaces the reference and calls notifyDataSetChanged, so all rows rebind with no diffing
     * and no item animations.
     */
    fun updateData(newCurrencies: List<Currency>) {
        currencies = newCurrencies
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_rate, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currency = currencies[position]
        holder.tvCurrencyCode.text = currency.code
        holder.tvCurrencyName.text = "${currency.symbol} ${currency.name}"
        // The rate is shown through toString with no rounding and no locale formatting.
        holder.tvRate.text = currency.rate.toString()
    }

    override fun getItemCount(): Int = currencies.size
}
