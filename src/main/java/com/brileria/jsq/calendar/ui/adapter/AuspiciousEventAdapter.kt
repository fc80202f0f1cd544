/*
 * Turns a flat list of UiItem rows into header, event and "more" rows for a RecyclerView, and
 * ListAdapter diffs each submitted list through Diff. getItemViewType maps each row kind to a
 * view-type constant, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts
 * the holder back by the item's kind, so these three must stay in step. Event rows report their
 * name to onEventClick, and more rows report their sectionKey to onMoreClick.
 */
package com.brileria.jsq.calendar.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.brileria.jsq.R

/**
 * 宜忌事项 RecyclerView Adapter
 *
 *  - 支持分组标题
 *  - 支持事项行（点击回调事项名称）
 *  - 支持“查看更多”行（点击回调分组 key）
 */
class AuspiciousEventAdapter(
    private val onEventClick: (String) -> Unit,
    private val onMoreClick: (sectionKey: String) -> Unit,
) : ListAdapter<AuspiciousEventAdapter.UiItem, RecyclerView.ViewHolder>(Diff) {

    /**
     * Every row carries a key that Diff uses as its identity, so keys should be unique across all
     * rows of one submitted list, whatever their kind.
     */
    sealed interface UiItem {
        val key: String
    }

    data class Header(
        override val key: String,
        val title: String,
        val subtitle: String? = null
    ) : UiItem

    data class Event(
        override val key: String,
        val name: String,
        val count: Int
    ) : UiItem

    data class More(
        override val key: String,
        val sectionKey: String,
        val title: String
    ) : UiItem

    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is Header -> VIEW_TYPE_HEADER
        is Event -> VIEW_TYPE_EVENT
        is More -> VIEW_TYPE_MORE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                val v = inflater.inflate(R.layout.item_auspicious_event_header, parent, false)
                HeaderViewHolder(v)
            }
            VIEW_TYPE_MORE -> {
                val v = inflater.inflate(R.layout.item_auspicious_event_more, parent, false)
                MoreViewHolder(v)
            }
            else -> {
                val v = inflater.inflate(R.layout.item_auspicious_event, parent, false)
                EventViewHolder(v)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because each holder was created for the view type that getItemViewType
        // gives this same item kind.
        when (val item = getItem(position)) {
            is Header -> (holder as HeaderViewHolder).bind(item)
            is Event -> (holder as EventViewHolder).bind(item)
            is More -> (holder as MoreViewHolder).bind(item)
        }
    }

    private inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tvHeaderTitle)
        private val tvSubtitle: TextView = itemView.findViewById(R.id.tvHeaderSubtitle)

        fun bind(item: Header) {
            tvTitle.text = item.title
            // Text and visibility are both reset on every bind so a recycled holder never keeps an
            // earlier subtitle; a null, empty or whitespace-only subtitle hides the view.
            tvSubtitle.text = item.subtitle ?: ""
            tvSubtitle.visibility = if (item.subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    private inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tvEventName)
        private val tvCount: TextView = itemView.findViewById(R.id.tvEventCount)

        fun bind(item: Event) {
            tvName.text = item.name
            // The count is placed inside fixed text about the next 90 days, so a count of 12 gives
            // "未来90天出现 12 天".
            tvCount.text = "未来90天出现 ${item.count} 天"
            // The listener is replaced on each bind and reports the event's name, not its key.
            itemView.setOnClickListener { onEventClick(item.name) }
        }
    }

    private inner class MoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvMore: TextView = itemView.findViewById(R.id.tvMore)

        fun bind(item: More) {
            tvMore.text = item.title
            // Reports the section key the row points to, not the row's own key.
            itemView.setOnClickListener { onMoreClick(item.sectionKey) }
        }
    }

    companion object {
        internal const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_EVENT = 2
        internal const val VIEW_TYPE_MORE = 3
    }

    private object Diff : DiffUtil.ItemCallback<UiItem>() {
        /**
         * Rows are matched by key alone, while contents use data-class equality, so any changed
         * field makes that row rebind.
         */
        override fun areItemsTheSame(oldItem: UiItem, newItem: UiItem): Boolean = oldItem.key == newItem.key
        override fun areContentsTheSame(oldItem: UiItem, newItem: UiItem): Boolean = oldItem == newItem
    }
}
