/*
 * Builds subject facet terms from subject paths whose levels are separated by "--". Counts are
 * queried relative to the subject term currently applied in the context. Each returned path
 * becomes a term titled by its last level, with the whole path kept as comma-delimited text.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.SubjectFacetSql

class SubjectFacetCategory(): FacetCategory {
    override val facetCategoryType: FacetCategoryType =
        FacetCategoryType.SUBJECT

    override fun canShow(facetContext: FacetContext): Boolean = true

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val subjectFilter: FacetTerm? = facetContext.getApplied(FacetCategoryType.SUBJECT)
        // When no subject is applied, an empty id is passed to the count query.
        val id = subjectFilter?.id ?: ""

        return subjectFacetSql.getFacetCounts(facetContext, id).map { term ->
            FacetTermCount(getFacetTermFromId(term.value), term.count)
        }
    }

    fun getFacetTermFromId(id: String): FacetTerm {
        // For "History--Europe" the title is "Europe" and the delimited text below is "History,
        // Europe"; a path without "--" keeps the whole id as its title.
        val facetCategoryTitle = id.substringAfterLast("--").replace('\t', ' ')
        // Full subject path with its levels joined by commas
        val facetOverflowedTextDelimited = id.replace("--", ", ")

        return FacetTerm(
            facetCategoryType,
            id,
            facetCategoryTitle,
            subjectFacetSql.getResourceFilterForTermId(id),
            facetOverflowedTextDelimited
        )
    }

    companion object {
        private val subjectFacetSql = SubjectFacetSql()
    }
}
