/*
 * Creates and fills the tablet prayer list card, which shows up to five prayer lines under a title
 * plus a "more" line. All these optional text views are first reset to INVISIBLE. Each one is then
 * shown only if the presenter gives it non-blank text. The title is shown or hidden along with the
 * first prayer slot.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solvolio.commonlogos.databinding.HomepageCardPrayerListTabletBinding
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.PrayerListHomepageCard
import com.solvolio.commonlogos.homepage.presenter.PrayerListPresenter

class PrayerListTabletViewType : ViewType {

    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = HomepageCardPrayerListTabletBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    val presenter = PrayerListPresenter()

    inner class ViewHolder(binding: HomepageCardPrayerListTabletBinding): CardViewHolder(binding.root) {
        private val prayerListName = binding.prayerListName
        private val messageView = binding.message
        private val grayMessageView = binding.grayMessage
        private val prayersTodayTitle = binding.prayersTodayTitle
        // There are five fixed slots, in layout order. Prayers beyond the fifth get no view.
        private val prayersViews = listOf(binding.prayers1, binding.prayers2, binding.prayers3, binding.prayers4, binding.prayers5)
        private val morePrayersView = binding.morePrayers
        private val completedImageView = binding.completedImage

        override fun bind(card: HomepageCard) {
            super.bind(card)
            prayerListName.text = card.title
            card as PrayerListHomepageCard
            // Make all views non-visible (as invisible, not gone) so that the visible views will be stacked from the top.
            (prayersViews + prayersTodayTitle + morePrayersView).forEach { it.visibility = View.INVISIBLE }
            messageView.setOrHide(presenter.getTabletMessage(card.prayerListDto))
            grayMessageView.setOrHide(presenter.getGrayTabletMessage(card.prayerListDto))
            // For example, if the presenter returns three prayers, slots 0 to 2 are filled and
            // slots 3 and 4 stay invisible from the reset. A seventh prayer, at index 6, fails the
            // size check and is skipped.
            presenter.getTabletPrayers(card.prayerListDto).forEachIndexed { index, prayer ->
                if (index < prayersViews.size) {
                    prayersViews[index].setOrHide(prayer)
                }
            }
            // This must run after the loop. The title is visible only when the first prayer was
            // non-blank, so an empty list leaves it invisible.
            prayersTodayTitle.visibility = prayersViews[0].visibility
            morePrayersView.setOrHide(presenter.getTabletMorePrayers(card.prayerListDto))
            completedImageView.visibility = if (presenter.isCompleted(card.prayerListDto)) View.VISIBLE else View.GONE
        }

        // Blank text hides the view but keeps its space in the layout. The text is still set
        // either way, so a reused holder never shows an earlier card's text.
        private fun TextView.setOrHide(text: String) {
            visibility = if (text.isNotBlank()) View.VISIBLE else View.INVISIBLE
            setText(text)
        }
    }
}
