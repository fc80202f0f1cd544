/*
 * Shows each HistoryItem as its expression above its result, and passes the tapped item to
 * onItemClick. The adapter reads the MutableList it was given directly and has no update method,
 * so whoever changes that list must call the RecyclerView notify methods afterwards.
 */
package com.brileria.jsq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * 计算历史列表适配器，点击条目回调该记录
 */
class HistoryAdapter(
    private val items: MutableList<HistoryItem>,
    private val onItemClick: (HistoryItem) -> Unit
) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvExpression: TextView = view.findViewById(R.id.tvExpression)
        val tvResult: TextView = view.findViewById(R.id.tvResult)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvExpression.text = item.expression
        holder.tvResult.text = item.result
        // The listener captures the item bound at this moment, and each rebind of a reused holder
        // replaces it, so a tap reports the item currently shown.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    override fun getItemCount(): Int = items.size
}
