/*
 * Binds a history card into a layout chosen by the caller: createViewHolder inflates the layout
 * resource given to the constructor and wraps it in the inner ViewHolder, which looks up the
 * subtitle, description, title and image views once in init. Each bind fills the three text views
 * from the card, then casts it to ChristianHistoryHomepageCard to wire the title tap to its
 * onClickEvent and load its image resource with Glide.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.ChristianHistoryHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard

open class ChristianHistoryViewType(val layout: Int) : ViewType {
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : CardViewHolder(view) {
        private val dateView: TextView
        private val descriptionView: TextView
        private val titleView: TextView
        private var christianHistoryImage: ImageView

        override fun bind(card: HomepageCard) {
            super.bind(card)
            dateView.text = card.subtitle
            titleView.text = card.title
            descriptionView.text = card.description

            // The cast comes after the text fields are set, so any other card type fills them and
            // then throws ClassCastException.
            val historyCard = card as ChristianHistoryHomepageCard
            // Each bind replaces the earlier listener, so a recycled holder reacts only for the
            // card it currently shows.
            titleView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    historyCard.onClickEvent(view.context)
                }
            })
            Glide.with(view.context).load(historyCard.imageResourceId).into(christianHistoryImage)
        }

        init {
            dateView = view.findViewById(R.id.subtitle)
            descriptionView = view.findViewById(R.id.description)
            titleView = view.findViewById(R.id.title)
            christianHistoryImage = view.findViewById(R.id.christian_history_image)
        }
    }
}
