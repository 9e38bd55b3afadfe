package com.solvolio.commonlogos.wordlookup.viewinterface

import com.google.common.collect.ImmutableList
import com.solvolio.commonlogos.wordlookup.model.WordData
import com.solvolio.digitallibrary.ResourceTextRange
import java.io.Closeable

/**
 * A source of word lookup data for a range of a resource (the web service, or the range's own
 * rich text offline).
 */
interface IWordLookup : Closeable {
    fun getWordLookupData(range: ResourceTextRange?, resourceId: String): ImmutableList<WordData>?
}
