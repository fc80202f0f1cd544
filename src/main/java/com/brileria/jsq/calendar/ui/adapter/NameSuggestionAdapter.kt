/*
 * Shows suggested names, each with its meaning and a detail line of five elements, strokes and
 * score. setData replaces the whole list, and tapping a row passes that NameSuggestion to
 * onNameClick.
 */
package com.brileria.jsq.calendar.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.model.NameSuggestion

/**
 * 起名推荐列表，点击回调所选名字
 */
class NameSuggestionAdapter(
    private val onNameClick: (NameSuggestion) -> Unit
) : RecyclerView.Adapter<NameSuggestionAdapter.ViewHolder>() {

    private var names: List<NameSuggestion> = emptyList()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvNameMeaning: TextView = view.findViewById(R.id.tvNameMeaning)
        val tvNameDetail: TextView = view.findViewById(R.id.tvNameDetail)
    }

    /**
     * notifyDataSetChanged rebinds every row; there is no diffing and no item animation.
     */
    fun setData(newNames: List<NameSuggestion>) {
        names = newNames
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_name_suggestion, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val name = names[position]
        holder.tvName.text = name.name
        holder.tvNameMeaning.text = name.meaning
        // Built with string templates, e.g. 五行：金木  笔画：12  评分：95; any null field would print as
        // null.
        holder.tvNameDetail.text = "五行：${name.fiveElements}  笔画：${name.strokes}  评分：${name.score}"
        holder.itemView.setOnClickListener { onNameClick(name) }
    }

    override fun getItemCount(): Int = names.size
}
