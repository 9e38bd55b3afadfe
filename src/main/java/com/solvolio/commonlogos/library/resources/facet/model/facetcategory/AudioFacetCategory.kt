/*
 * Turns audio facet counts from AudioFacetSql into labelled terms for the library filter.
 * getTermCounts fetches value/count rows for the current FacetContext and passes each value to
 * getFacetTermFromId. That method pairs the id with a label from getLabel and with the resource
 * filter AudioFacetSql builds for that id. The single AudioFacetSql in the companion object is
 * shared by every instance.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.AudioFacetSql
import com.solvolio.digitallibrary.ValueCount

class AudioFacetCategory : FacetCategory {
    override val facetCategoryType: FacetCategoryType
        get() = FacetCategoryType.AUDIO

    override fun canShow(facetContext: FacetContext): Boolean {
        // Behaves exactly as the interface default: the category is hidden once an audio facet is
        // already applied in the context.
        return super.canShow(facetContext)
    }

    override fun getFacetCategoryTerms(facetContext: FacetContext): FacetCategoryTerms {
        return super.getFacetCategoryTerms(facetContext)
    }

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val facetCounts: List<ValueCount> = audioFacetSql.getFacetCounts(facetContext)
        val facetTermCounts = ArrayList<FacetTermCount>(facetCounts.size)
        // One FacetTermCount per row, keeping the query's order and counts; an empty result gives
        // an empty list.
        for (facetCount in facetCounts) {
            facetTermCounts.add(
                    FacetTermCount(getFacetTermFromId(facetCount.value), facetCount.count))
        }
        return facetTermCounts
    }

    fun getFacetTermFromId(facetTermId: String): FacetTerm {
        return FacetTerm(
                FacetCategoryType.AUDIO,
                facetTermId,
                getLabel(facetTermId),
                audioFacetSql.getResourceFilterForTermId(facetTermId)
        )
    }

    private fun getLabel(facetTermId: String): String {
        // Only the exact id "audio" gets the audiobooks label; every other id, including unknown
        // ones, is labelled as resources with audio.
        return if (facetTermId == "audio") {
            getString(R.string.library_facet_audio_audiobooks)
        } else {
            getString(R.string.library_facet_audio_resources_with_audio)
        }
    }

    companion object {
        private val audioFacetSql = AudioFacetSql()
    }
}
