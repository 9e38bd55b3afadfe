/*
 * Holds optional details for a lookup action; every field is mutable and defaults to null.
 */
package com.solvolio.commonlogos.wordlookup.view

import com.solvolio.digitallibrary.KeyLinkResultData

data class WordLookupActionInfo(
    var lookupWord: String? = null,
    var lookupWordLemma: String? = null,
    var lookupWordNumber: String? = null,
    var lookupWordSurfaceText: String? = null,
    var keyLinkResult: KeyLinkResultData? = null,
)
