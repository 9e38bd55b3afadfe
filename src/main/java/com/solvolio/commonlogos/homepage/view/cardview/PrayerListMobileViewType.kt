/*
 * Creates and fills the phone-sized prayer list card. createViewHolder inflates the layout through
 * view binding and wraps it in an inner ViewHolder. Each holder's bind copies the title, then asks
 * the outer type's presenter for the message, the prompt and the completion state of the card's
 * prayer list data.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solvolio.commonlogos.databinding.HomepageCardPrayerListMobileBinding
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.PrayerListHomepageCard
import com.solvolio.commonlogos.homepage.presenter.PrayerListPresenter

class PrayerListMobileViewType : ViewType {

    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing false for attachToRoot returns the inflated view unattached, so the caller adds
        // it to the parent.
        val binding = HomepageCardPrayerListMobileBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    /**
     * There is one presenter per view type instance. Every ViewHolder it creates shares it,
     * because ViewHolder is an inner class.
     */
    val presenter = PrayerListPresenter()

    inner class ViewHolder(binding: HomepageCardPrayerListMobileBinding): CardViewHolder(binding.root) {
        private val prayerListName = binding.prayerListName
        private val messageView = binding.message
        private val promptView = binding.prompt
        private val completedImageView = binding.completedImage

        override fun bind(card: HomepageCard) {
            super.bind(card)
            // The title comes from the base HomepageCard, so it is read before the cast.
            prayerListName.text = card.title
            // The cast throws ClassCastException if a card of another kind is bound here. After
            // it, card is smart-cast, so prayerListDto can be read.
            card as PrayerListHomepageCard
            messageView.text = presenter.getMobileMessage(card.prayerListDto)
            promptView.text = presenter.getMobilePrompt(card.prayerListDto)
            completedImageView.visibility = if (presenter.isCompleted(card.prayerListDto)) View.VISIBLE else View.GONE
        }
    }
}
