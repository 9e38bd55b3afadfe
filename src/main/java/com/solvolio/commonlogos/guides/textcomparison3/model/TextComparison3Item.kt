package com.solvolio.commonlogos.guides.textcomparison3.model

import com.solvolio.datatypes.IDataTypeReference

/**
 * A single row of text in the comparison results
 */
data class TextComparison3Item(val richText: String, val reference: IDataTypeReference) {
    /**
     * Command that loads more content for this item.
     */
    var loadMoreCommand: (() -> Unit)? = null

    /**
     * Recomputed on every read from the reference, rendered as plain text in the current locale.
     */
    val title: String
        get() = reference.renderCurrentLocalePlainText()
}
