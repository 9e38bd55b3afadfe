package com.solvolio.commonlogos.guides.textcomparison3.viewinterface

import com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item
import com.solvolio.commonlogos.guides.textcomparison3.presenter.LoadDirection

/**
 * The text comparison panel as its presenter sees it.
 */
interface ITextComparison3View {
    /** The base resource the other Bibles are compared against. */
    var resourceId: String?

    /** The ids of the Bibles to compare (the chosen collection, or the signed-out list). */
    fun getCollectionResourceIds(): List<String>

    fun sortResourceIdsByTitle(): Boolean

    fun updateList(list: List<TextComparison3Item>, loadDirection: LoadDirection)

    fun errorLoadingComparisons(message: String, showUser: Boolean)

    fun reload()
}
