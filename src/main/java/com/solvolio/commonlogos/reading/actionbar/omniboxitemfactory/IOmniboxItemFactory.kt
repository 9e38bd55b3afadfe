package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import com.solvolio.commonlogos.reading.actionbar.OmniboxListItem

/**
 * Makes the omnibox items that match the typed text.
 */
interface IOmniboxItemFactory {
    suspend fun getItems(inputText: String): List<OmniboxListItem>

    fun clear()
}
