package com.solvolio.documents.contracts.readingplan

/**
 * Display helpers for readings.
 */
object ReadingInfoUtility {
    /**
     * The reading's title, else its reference, else its text range.
     */
    @JvmStatic
    fun titleForSession(readingInfo: ReadingInfo): String =
        readingInfo.title?.takeIf { it.isNotBlank() } ?: readingInfo.reference?.takeIf { it.isNotBlank() } ?: readingInfo.textRange
}
