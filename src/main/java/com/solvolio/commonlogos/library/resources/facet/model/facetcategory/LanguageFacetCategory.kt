/*
 * Builds language facet terms from LanguageFacetSql counts, turning each language id into a
 * display name in the device's default locale. Ids containing a hyphen are split into language and
 * country parts before the Locale is built. The resource filter for each term comes from the
 * shared LanguageFacetSql instance, and the raw id stays the term id.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.LanguageFacetSql
import com.solvolio.digitallibrary.ValueCount
import java.util.Locale

class LanguageFacetCategory : FacetCategory {
    override val facetCategoryType: FacetCategoryType
        get() = FacetCategoryType.LANGUAGE

    override fun canShow(facetContext: FacetContext): Boolean {
        return super.canShow(facetContext)
    }

    override fun getFacetCategoryTerms(facetContext: FacetContext): FacetCategoryTerms {
        return super.getFacetCategoryTerms(facetContext)
    }

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val facetCounts: List<ValueCount> = languageFacetSql.getFacetCounts(facetContext)
        val facetTermCounts = ArrayList<FacetTermCount>(facetCounts.size)
        for (facetCount in facetCounts) {
            facetTermCounts.add(
                    FacetTermCount(getFacetTermFromId(facetCount.value), facetCount.count))
        }
        return facetTermCounts
    }

    fun getFacetTermFromId(facetTermId: String): FacetTerm {
        // For "en-US", the split gives ["en", "US"], and Locale("en", "US").getDisplayLanguage
        // yields only the language name, for instance "English" under an English default locale.
        // The country part therefore does not change the label, and any parts after a second
        // hyphen are ignored.
        val displayName = if (facetTermId.contains('-')) {
            val splits = facetTermId.split('-')
            Locale(splits[0], splits[1]).getDisplayLanguage(Locale.getDefault())
        } else {
            Locale(facetTermId).getDisplayLanguage(Locale.getDefault())
        }
        return FacetTerm(
                FacetCategoryType.LANGUAGE,
                facetTermId,
                displayName,
                languageFacetSql.getResourceFilterForTermId(facetTermId)
        )
    }

    companion object {
        private val languageFacetSql = LanguageFacetSql()
    }
}
