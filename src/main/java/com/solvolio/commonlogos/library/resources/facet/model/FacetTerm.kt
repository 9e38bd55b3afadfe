/*
 * Models one selectable facet value: its category, id, display label and the SQL filter it adds,
 * plus chip text and an optional count for the chip view. Equality and hashing cover all six
 * fields, so terms work as set members or map keys.
 */
package com.solvolio.commonlogos.library.resources.facet.model

import com.solvolio.architecture.facetfilter.viewinterface.IChipTerm
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategoryType

class FacetTerm(
        val categoryType: FacetCategoryType,
        val id: String,
        val label: String,
        val resourceFilter: SqlStatement,
        override val chipLabel: String = label,
        override val chipCount: String? = null) : IChipTerm {

    /**
     * Two terms differ if any field differs, including chipCount, so the same term with a
     * different count is not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FacetTerm) return false

        if (categoryType != other.categoryType) return false
        if (id != other.id) return false
        if (label != other.label) return false
        if (resourceFilter != other.resourceFilter) return false
        if (chipLabel != other.chipLabel) return false
        if (chipCount != other.chipCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = categoryType.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + resourceFilter.hashCode()
        result = 31 * result + chipLabel.hashCode()
        // Uses 0 for a null chipCount, which agrees with equals treating two nulls as equal.
        result = 31 * result + (chipCount?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FacetTerm(categoryType=$categoryType, id=$id, label=$label, resourceFilter=$resourceFilter, chipLabel=$chipLabel, chipCount=$chipCount)"
    }
}
