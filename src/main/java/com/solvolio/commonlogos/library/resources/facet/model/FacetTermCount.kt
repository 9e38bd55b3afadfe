/*
 * Pairs a facet term with a count, with value equality over both fields.
 */
package com.solvolio.commonlogos.library.resources.facet.model

class FacetTermCount(
    val facetTerm: FacetTerm,
    val count: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FacetTermCount) return false

        // Relies on FacetTerm's field-by-field equals, so two instances built separately with the
        // same values match.
        if (facetTerm != other.facetTerm) return false
        if (count != other.count) return false

        return true
    }

    override fun hashCode(): Int {
        var result = facetTerm.hashCode()
        result = 31 * result + count.hashCode()
        return result
    }

    override fun toString(): String {
        return "FacetTermCount(facetTerm=$facetTerm, count=$count)"
    }
}
