/*
 * A mutable list of facet terms whose addOrReplace swaps in a new term for that term's category.
 */
package com.solvolio.commonlogos.library.resources.facet.model

class FacetTermList: ArrayList<FacetTerm> {
    constructor(): super()
    constructor(filters: List<FacetTerm>): super(filters)

    fun addOrReplace(newTerm: FacetTerm) {
        val i = indexOfFirst { it.categoryType == newTerm.categoryType }
        if (i == -1) { // -1 means indexOfFirst found no term of this category.
            add(newTerm)
        } else {
            // Replacing at the same index keeps the category's position in the list.
            removeAt(i)
            add(i, newTerm)
        }
    }
}
