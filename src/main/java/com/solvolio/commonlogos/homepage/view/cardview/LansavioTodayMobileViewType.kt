/*
 * Inflates the mobile card for Lansavio Today from its generated binding and wraps it in a
 * ViewHolder holding title, subtitle and thumbnail views. Each bind copies the card's title and
 * subtitle as text, then casts the card to read a thumbnail URL that Glide loads into the
 * thumbnail view.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.solvolio.commonlogos.databinding.HomepageCardLansavioTodayMobileBinding
import com.solvolio.commonlogos.homepage.domain.LansavioTodayHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard

class LansavioTodayMobileViewType : ViewType {
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val binding = HomepageCardLansavioTodayMobileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(binding: HomepageCardLansavioTodayMobileBinding) : CardViewHolder(binding.root) {
        val titleView: TextView
        val subtitleView: TextView
        var thumbnail: ImageView

        override fun bind(card: HomepageCard) {
            super.bind(card)
            titleView.text = card.title
            subtitleView.text = card.subtitle
            // Throws ClassCastException unless the card is a LansavioTodayHomepageCard.
            val thumbnailUrl = (card as LansavioTodayHomepageCard).thumbnailUrl
            Glide.with(view.context).load(thumbnailUrl).into(thumbnail)
        }

        init {
            // Inside this block bare names resolve to the binding first, so title and subtitle are
            // the binding's views, while titleView and subtitleView still reach the holder's
            // fields.
            with(binding) {
                titleView = title
                subtitleView = subtitle
                // Qualified because inside with(binding) a bare thumbnail names the binding's own
                // view, so the holder's field would never be assigned.
                this@ViewHolder.thumbnail = binding.thumbnail
            }
        }
    }
}
