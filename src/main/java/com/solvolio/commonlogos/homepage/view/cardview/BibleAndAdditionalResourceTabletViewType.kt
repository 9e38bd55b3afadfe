/*
 * Builds the tablet homepage card that shows a Bible cover beside a second resource cover. bind
 * lets the base class set up the menu, writes title and subtitle, and shows the Bible at once. For
 * commentary and study-Bible cards, the second resource is chosen in a coroutine on this view
 * type's scope, and the views are then written on the main dispatcher.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.databinding.HomepageCardBibleAndAdditionalResourceTabletBinding
import com.solvolio.commonlogos.homepage.domain.BibleAndCommentaryHomepageCard
import com.solvolio.commonlogos.homepage.domain.BibleAndStudyBibleHomepageCard
import com.solvolio.commonlogos.homepage.domain.BibleHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BibleAndAdditionalResourceTabletViewType : CoroutineScopeBase(), ViewType {
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        // Passing false for attach leaves adding the view to the RecyclerView.
        val itemView = HomepageCardBibleAndAdditionalResourceTabletBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(itemView)
    }

    /**
     * Inner, so the launch calls below use the enclosing view type's coroutine scope.
     */
    inner class ViewHolder(binding: HomepageCardBibleAndAdditionalResourceTabletBinding) :
        CardViewHolder(binding.root) {

        val titleView: TextView = binding.title
        val subtitleView: TextView = binding.subtitle

        private val coverImageBible: CoverImageView = binding.coverImageBible
        val coverImageAdditionalResource: CoverImageView = binding.coverImageAdditionalResource

        private val bibleName: TextView = binding.nameBible
        val resourceName: TextView = binding.nameResource

        /**
         * Holds the lookup for the card currently bound, so a recycled holder can drop the
         * previous card's lookup.
         */
        private var lookupJob: Job? = null

        override fun bind(card: HomepageCard) {
            super.bind(card)
            // Without cancelling, a slow lookup for the old card could overwrite this card's name
            // and cover; the nested main-thread launch is a child job, so it is cancelled too.
            lookupJob?.cancel()
            lookupJob = null
            titleView.text = card.title
            subtitleView.text = card.subtitle

            if (card is BibleAndCommentaryHomepageCard) {
                showBibleInfo(card.bibleResourceId)
                // When the preferred commentary is null, the resource name and cover are left
                // unchanged.
                lookupJob = launch(defaultErrorHandler) {
                    val commentary = card.calculatePreferredCommentaryResource()
                    commentary?.let {
                        // The lookup's dispatcher comes from the scope, so view updates are moved
                        // to the main thread.
                        launch(Dispatchers.Main) {
                            resourceName.text = commentary.title
                            loadResourceImage(commentary.resourceId, coverImageAdditionalResource)
                        }
                    }
                }
            }

            if (card is BibleAndStudyBibleHomepageCard) {
                showBibleInfo(card.bibleResourceId)
                lookupJob = launch(defaultErrorHandler) {
                    // The study Bible goes through the same steps as the commentary branch above.
                    val commentary = card.calculatePreferredStudyBibleResource()
                    commentary?.let {
                        launch(Dispatchers.Main) {
                            resourceName.text = commentary.title
                            loadResourceImage(commentary.resourceId, coverImageAdditionalResource)
                        }
                    }
                }
            }

            // If the card only has a bible resource id, then we hide the coverImageAdditionalResource
            if (card is BibleHomepageCard) {
                showBibleInfo(card.bibleResourceId)
                // A plain Bible card has no second resource, so its cover slot is removed from the
                // layout.
                coverImageAdditionalResource.visibility = View.GONE
            }
        }

        /**
         * Only the title field is requested, since the title is all this card displays.
         */
        private fun showBibleInfo(bibleResourceId: String) {
            val bible = CommonLogosServices.libraryCatalog.getResourceInfo(
                bibleResourceId,
                ResourceFieldSet(ResourceField.TITLE)
            )

            // If the catalog has no info for the id, the name is set to null while the cover is
            // still loaded.
            bibleName.text = bible?.title
            loadResourceImage(bibleResourceId, coverImageBible)
        }
    }
}
