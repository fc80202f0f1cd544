/*
 * Splits a flat list of feature cards into pages of up to CARDS_PER_PAGE, each page being one row
 * that holds its own grid RecyclerView with COLUMNS columns. The outer adapter computes the page
 * count and, on bind, slices the list for that page and gives the inner RecyclerView a new
 * GridLayoutManager and CardAdapter. The inner adapter fills the icon, tint, title and description
 * and sends taps to the same onCardClick.
 */
package com.brileria.jsq.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brileria.jsq.R
import com.brileria.jsq.model.FeatureCard
import com.google.android.material.card.MaterialCardView

/**
 * 功能卡片分页适配器：每页一个网格，最多 CARDS_PER_PAGE 张卡片
 */
class FeaturePageAdapter(
    private val cards: List<FeatureCard>,
    private val onCardClick: (FeatureCard) -> Unit
) : RecyclerView.Adapter<FeaturePageAdapter.PageViewHolder>() {

    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rvFeatureCards: RecyclerView = view.findViewById(R.id.rvFeatureCards)
    }

    /**
     * Ceiling division: 25 cards give (25 + 11) / 12 = 3 pages, 24 give 2, and 0 give 0.
     */
    fun getPageCount(): Int = (cards.size + CARDS_PER_PAGE - 1) / CARDS_PER_PAGE

    override fun getItemCount(): Int = getPageCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder =
        PageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feature_page, parent, false))

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val from = position * CARDS_PER_PAGE
        // The last page can be short: with 25 cards, page 2 gets from = 24 and to = min(36, 25) =
        // 25, so it holds one card. subList gives a view into cards, not a copy.
        val pageCards = cards.subList(from, minOf(from + CARDS_PER_PAGE, cards.size))
        // A new layout manager and adapter are created on every bind, so a recycled page never
        // keeps the previous page's cards.
        holder.rvFeatureCards.layoutManager = GridLayoutManager(holder.itemView.context, COLUMNS)
        holder.rvFeatureCards.adapter = CardAdapter(pageCards, onCardClick)
    }

    private class CardAdapter(
        private val cards: List<FeatureCard>,
        private val onCardClick: (FeatureCard) -> Unit
    ) : RecyclerView.Adapter<CardAdapter.CardViewHolder>() {

        class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val cardFeature: MaterialCardView = view.findViewById(R.id.cardFeature)
            val ivFeatureIcon: ImageView = view.findViewById(R.id.ivFeatureIcon)
            val tvFeatureTitle: TextView = view.findViewById(R.id.tvFeatureTitle)
            val tvFeatureDescription: TextView = view.findViewById(R.id.tvFeatureDescription)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder =
            CardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feature_card, parent, false))

        override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
            val card = cards[position]
            holder.tvFeatureTitle.text = card.title
            holder.tvFeatureDescription.text = card.description
            // When iconRes is null no image is set here, so the ImageView keeps what the layout or
            // an earlier bind left in it.
            card.iconRes?.let { holder.ivFeatureIcon.setImageResource(it) }
            (card.iconTint ?: card.gradientColorStart)?.let {
                holder.ivFeatureIcon.imageTintList = ColorStateList.valueOf(it)
            }
            holder.cardFeature.setOnClickListener { onCardClick(card) }
        }

        override fun getItemCount(): Int = cards.size
    }

    companion object {
        /**
         * These values set both the page count and the grid shape: 12 per page in 3 columns gives
         * 4 rows on a full page.
         */
        private const val CARDS_PER_PAGE = 12
        private const val COLUMNS = 3
    }
}
