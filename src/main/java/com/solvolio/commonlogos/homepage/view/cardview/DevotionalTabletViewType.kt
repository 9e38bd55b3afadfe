/*
 * Inflates the tablet devotional card from its generated binding and wraps it in a ViewHolder that
 * keeps the title and cover views. The cover gets center-crop once when the holder is built, and
 * every bind sets the title and passes the card's resource id to loadResourceImage for the cover.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.databinding.HomepageCardDevotionalTabletBinding
import com.solvolio.commonlogos.homepage.domain.DevotionalHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard

class DevotionalTabletViewType : ViewType {
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val binding = HomepageCardDevotionalTabletBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(binding: HomepageCardDevotionalTabletBinding) : CardViewHolder(binding.root) {
        private val titleView: TextView = binding.title
        var coverImage: CoverImageView

        init {
            coverImage = binding.coverImage
            // Done in init instead of bind, so the scale type is applied once per holder and
            // survives recycling.
            coverImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        override fun bind(card: HomepageCard) {
            super.bind(card)
            titleView.text = card.title
            // A card that is not a DevotionalHomepageCard throws ClassCastException here, with the
            // title already set.
            val resourceId = (card as DevotionalHomepageCard).resourceId
            loadResourceImage(resourceId, coverImage)
        }
    }
}
