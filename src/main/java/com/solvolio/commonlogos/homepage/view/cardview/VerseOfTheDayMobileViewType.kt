/*
 * Builds the mobile Verse of the Day card. createViewHolder inflates the mobile layout into a
 * holder, and bind fills in the title and subtitle and has Glide load the card's image URL into
 * the image view.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.VerseOfTheDayHomepageCard

class VerseOfTheDayMobileViewType : ViewType {
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        // Passing attachToRoot false lets the RecyclerView attach the view itself, while parent
        // still supplies the layout params.
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.homepage_card_verse_of_the_day_mobile, parent, false))
    }

    inner class ViewHolder(view: View) : CardViewHolder(view) {
        private val imageView: ImageView = view.findViewById(R.id.image)
        private val titleView: TextView = view.findViewById(R.id.title)
        private val subtitleView: TextView = view.findViewById(R.id.subtitle)

        override fun bind(card: HomepageCard) {
            super.bind(card)
            titleView.text = card.title
            subtitleView.text = card.subtitle
            // Only a VerseOfTheDayHomepageCard may be bound to this holder, because the cast fails
            // on any other card.
            Glide.with(view.context).load((card as VerseOfTheDayHomepageCard).imageUrl).into(imageView)
        }
    }
}
