/*
 * Creates and fills the tablet reading plan card. Beyond the phone card's fields, it shows a cover
 * image and the current session's date and readings. These session views and the override message
 * are toggled as opposite groups. Steps that set visibility later, such as hiding the date for
 * unscheduled plans, override the earlier group toggle, so their order matters.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solvolio.commonlogos.databinding.HomepageCardReadingPlanTabletBinding
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.ReadingPlanHomepageCard
import com.solvolio.commonlogos.homepage.presenter.ReadingPlanPresenter

class ReadingPlanTabletViewType : ViewType {

    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = HomepageCardReadingPlanTabletBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(binding: HomepageCardReadingPlanTabletBinding): CardViewHolder(binding.root) {
        private val backgroundImage = binding.readingPlanImage
        private val titleView = binding.title
        private val subtitleView = binding.subtitle
        private val friendlySessionDate = binding.friendlySessionDate
        private var coverImage = binding.coverImage
        private val sessionReadings = binding.sessionReadings
        private val sessionReadingsMore = binding.sessionReadingsMore
        private val progressIndicator = binding.readingPlanProgressIndicator
        private val progressPercent = binding.percentComplete
        private val prompt = binding.prompt
        private val readingsOverrideMessage = binding.readingsOverrideMessage
        val presenter = ReadingPlanPresenter()

        override fun bind(card: HomepageCard) {
            super.bind(card)
            titleView.text = card.title
            subtitleView.text = card.subtitle

            card as ReadingPlanHomepageCard
            val readingPlanSummary = card.readingPlanSummary
            backgroundImage.setImageResource(presenter.getBackgroundImage(card.templateId))
            // The cover is loaded only when the summary has a resource id, and only at the smaller
            // cover size.
            readingPlanSummary.resourceId?.let { resourceId ->
                coverImage.setUseLargeCoverSize(false)
                loadResourceImage(resourceId, coverImage)
            }
            val readingsOverrideMessageText = presenter.getReadingOverrideMessage(readingPlanSummary)
            // A blank message counts as no message, so "" or whitespace keeps the session views
            // shown.
            val useOverrideMessage = !readingsOverrideMessageText.isNullOrBlank()
            setVisible(!useOverrideMessage, friendlySessionDate, coverImage, sessionReadings, sessionReadingsMore)
            setVisible(useOverrideMessage, readingsOverrideMessage)
            readingsOverrideMessage.text = readingsOverrideMessageText
            // The session texts are assigned only when a current session exists.
            readingPlanSummary.currentSession?.let { session ->
                friendlySessionDate.text = session.friendlyDate()
                sessionReadings.text = presenter.getReadingsText(session)
                sessionReadingsMore.text = presenter.getReadingsMoreText(session)
            }
            // This runs after the group toggle, so for an unscheduled plan the date stays hidden
            // even when the session views are shown.
            if (!readingPlanSummary.isScheduled)
                friendlySessionDate.visibility = View.GONE
            // The progress indicator and percentage are filled whether or not the override message
            // is in use.
            progressIndicator.setReadingPlanSummary(readingPlanSummary)
            progressPercent.text = presenter.getPercentCompleteText(readingPlanSummary)
            prompt.text = presenter.getPromptText(readingPlanSummary)
        }
    }
}
