/*
 * Holds one segment's text, its word numbers as strings, lemma, ordinal, morph and showOrdinal,
 * all nullable.
 */
package com.lansavio.biblecomparisonapi.v1.models

data class InterlinearComparisonSegmentDto(
    val text: String? = null,
    val wordNumbers: List<String>? = null,
    val lemma: String? = null,
    val ordinal: Int? = null,
    val morph: String? = null,
    val showOrdinal: Boolean? = null,
)
