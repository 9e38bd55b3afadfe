/*
 * The presenter uses this interface to deliver loaded word, key-link and Factbook results, its
 * Factbook-first preference, dismissal and error message ids to the overlay. It can also ask
 * whether the overlay is active.
 */
package com.solvolio.commonlogos.wordlookup.viewinterface

import com.solvolio.commonlogos.wordlookup.model.FactbookData
import com.solvolio.commonlogos.wordlookup.model.WordData
import com.solvolio.digitallibrary.KeyLinkResultData

/**
 * The word lookup overlay as its presenter sees it.
 */
interface IWordLookupView {
    fun isActive(): Boolean
    fun onLoadWordLookupCardsCompleted(response: List<WordData>, keyLinkResponse: List<KeyLinkResultData>, factbookData: List<FactbookData>)
    fun preferFactbook(first: Boolean)
    fun dismissWordLookup()
    fun onError(msgId: Int)
}
