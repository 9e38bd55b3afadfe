/*
 * Creates and fills the phone reading plan card. bind sets the title, the subtitle and a
 * background chosen by the card's template id. It then shows either the progress views or an
 * override message, depending on whether the presenter returns that message for the plan summary.
 * The progress indicator, percentage and prompt are filled from the same summary in every case.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.ViewGroup

import com.solvolio.commonlogos.databinding.HomepageCardReadingPlanMobileBinding
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.ReadingPlanHomepageCard
import com.solvolio.commonlogos.homepage.presenter.ReadingPlanPresenter

class ReadingPlanMobileViewType : ViewType {

    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = HomepageCardReadingPlanMobileBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(binding: HomepageCardReadingPlanMobileBinding): CardViewHolder(binding.root) {
        private val backgroundImage = binding.readingPlanImage
        private val titleView = binding.title
        private val subtitleView = binding.subtitle
        private val progressIndicator = binding.readingPlanProgressIndicator
        private val progressPercent = binding.percentComplete
        private val prompt = binding.prompt
        private val readingsOverrideMessage = binding.readingsOverrideMessage
        /**
         * Each holder builds its own presenter.
         */
        val presenter = ReadingPlanPresenter()

        override fun bind(card: HomepageCard) {
            super.bind(card)
            titleView.text = card.title
            subtitleView.text = card.subtitle
            card as ReadingPlanHomepageCard
            val readingPlanSummary = card.readingPlanSummary
            backgroundImage.setImageResource(presenter.getBackgroundImage(card.templateId))
            val readingOverrideMessage = presenter.getReadingOverrideMessage(readingPlanSummary)
            // The two setVisible calls get opposite flags, so either the progress views or the
            // override message is shown. Only a null message counts as absent here.
            setVisible(readingOverrideMessage == null, progressIndicator, progressPercent)
            setVisible(readingOverrideMessage != null, readingsOverrideMessage)
            // Newlines are flattened so the message reads as one line; for example "a\nb" becomes
            // "a b". A null message stays null.
            readingsOverrideMessage.text = readingOverrideMessage?.replace('\n', ' ')
            // The progress indicator and percentage are filled even when hidden behind the
            // override message.
            progressIndicator.setReadingPlanSummary(readingPlanSummary)
            progressPercent.text = presenter.getPercentCompleteText(readingPlanSummary)
            prompt.text = presenter.getPromptText(readingPlanSummary)
        }
    }
}
