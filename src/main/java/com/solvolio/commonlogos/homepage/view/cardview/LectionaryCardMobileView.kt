/*
 * Shows a lectionary entry on the mobile card: the ViewHolder takes the name, topic and color
 * views from the generated binding, and each bind casts the card to LectionaryHomepageCard, fills
 * name and topic from its lectionaryCardModel, and loads a flag drawable chosen by the liturgical
 * color.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.solvolio.commonlogos.databinding.HomepageCardLectionaryMobileBinding
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.LectionaryHomepageCard

class LectionaryCardMobileView : ViewType {
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val binding = HomepageCardLectionaryMobileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(binding: HomepageCardLectionaryMobileBinding) : CardViewHolder(binding.root) {
        private val lectionaryNameTextView: TextView
        private val topicTextView: TextView
        private val colorImageView: ImageView

        override fun bind(card: HomepageCard) {
            super.bind(card)

            // Throws ClassCastException for any other card type, before any view is touched.
            val lectionaryCard: LectionaryHomepageCard = card as LectionaryHomepageCard
            val colorImgName = lectionaryCard.lectionaryCardModel.LiturgicalColor
            // Looks the drawable up by name at run time, so a LiturgicalColor of green resolves to
            // drawable/lectionary_flag_green; getIdentifier returns 0 when no drawable of that
            // name exists.
            val imageID =
                view.context.resources
                    .getIdentifier("drawable/lectionary_flag_$colorImgName", null, view.context.packageName)

            lectionaryNameTextView.text = lectionaryCard.lectionaryCardModel.LectionaryName
            topicTextView.text = lectionaryCard.lectionaryCardModel.Topic

            Glide.with(view.context).load(imageID).into(colorImageView)
        }

        init {
            lectionaryNameTextView = binding.lectionaryName
            topicTextView = binding.topic
            colorImageView = binding.color
        }
    }
}
