package com.solvolio.digitallibrary

/**
 * Data class holding the headword for a location offset
 */
data class HeadwordOffset(
    /** the headword corresponding to this offset */
    val headword: String,

    /** the indexed offset in the text */
    val indexedOffset: Int
)
