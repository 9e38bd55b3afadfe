/*
 * Builds and binds the homepage card that shows a Bible beside a second resource. createViewHolder
 * inflates the layout and wraps it in the inner ViewHolder, and bind fills the title and subtitle
 * and shows the Bible's name and cover directly. For commentary or study Bible cards, bind then
 * starts a coroutine in the enclosing scope that finds the preferred resource and switches to the
 * main dispatcher to set its name and cover. Each bind cancels the previous lookup so a rebound
 * holder never shows an older card's result.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.databinding.HomepageCardBibleAndAdditionalResourceMobileBinding
import com.solvolio.commonlogos.homepage.domain.BibleAndCommentaryHomepageCard
import com.solvolio.commonlogos.homepage.domain.BibleAndStudyBibleHomepageCard
import com.solvolio.commonlogos.homepage.domain.BibleHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BibleAndAdditionalResourceMobileViewType : CoroutineScopeBase(), ViewType {
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = HomepageCardBibleAndAdditionalResourceMobileBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    /**
     * Declared inner so that launch and defaultErrorHandler resolve against the enclosing scope,
     * which every holder created here shares.
     */
    inner class ViewHolder(binding: HomepageCardBibleAndAdditionalResourceMobileBinding) : CardViewHolder(binding.root) {
        val titleView: TextView = binding.title
        val subtitleView: TextView = binding.subtitle
        private val coverImageBible: CoverImageView = binding.coverImageBible
        internal val coverImageCommentary: CoverImageView = binding.coverImageAdditionalResource
        private val bibleName: TextView = binding.nameBible
        internal val resourceName: TextView = binding.nameResource
        /**
         * Holds the lookup started by the most recent bind, and is null when that card needed no
         * lookup.
         */
        private var lookupJob: Job? = null
        override fun bind(card: HomepageCard) {
            super.bind(card)
            // Without this cancel, an earlier card's lookup could finish later and overwrite
            // resourceName and the cover with the wrong resource.
            lookupJob?.cancel()
            lookupJob = null
            titleView.text = card.title
            subtitleView.text = card.subtitle
            if (card is BibleAndCommentaryHomepageCard) {
                showBibleInfo(card.bibleResourceId)
                // Look up the additional resource in the background, then update the views on the main thread
                lookupJob = launch(defaultErrorHandler) { ->
                    val commentary = card.calculatePreferredCommentaryResource()
                    // When no preferred commentary is found, resourceName and the second cover are
                    // left as they were.
                    if(commentary != null){
                        // Views are touched only in this Main-dispatched child coroutine, which is
                        // cancelled together with lookupJob.
                        launch(context = Dispatchers.Main) { ->
                            resourceName.text = commentary.title
                            loadResourceImage(commentary.resourceId, coverImageCommentary)
                        }
                    }
                }
            }
            // The study Bible result goes into the same resourceName and coverImageCommentary
            // views as a commentary.
            if (card is BibleAndStudyBibleHomepageCard) {
                showBibleInfo(card.bibleResourceId)
                lookupJob = launch(defaultErrorHandler) { ->
                    val studyBible = card.calculatePreferredStudyBibleResource()
                    if(studyBible != null){
                        launch(context = Dispatchers.Main) { ->
                            resourceName.text = studyBible.title
                            loadResourceImage(studyBible.resourceId, coverImageCommentary)
                        }
                    }

                }
            }
            if (card is BibleHomepageCard){
                showBibleInfo(card.bibleResourceId)
                // A plain Bible card shows only the Bible cover.
                coverImageCommentary.visibility = View.GONE
            }
        }

        private fun showBibleInfo(bibleResourceId: String) {
            // Only the title field is requested, and the lookup runs synchronously inside bind; a
            // null result clears the name.
            val resourceInfo = CommonLogosServices.getLibraryCatalog().getResourceInfo(bibleResourceId, ResourceFieldSet(ResourceField.TITLE))
            bibleName.text = resourceInfo?.title
            loadResourceImage(bibleResourceId, coverImageBible)
        }
    }
}
