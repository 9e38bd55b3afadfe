/*
 * Pairs a rendered chapter string with an optional reference.
 */
package com.lansavio.biblecomparisonapi.v1.models

/**
 * Both fields default to null, and nothing requires either one to be set.
 */
data class ChapterBreakInfoDto(
    val `renderedChapter`: String? = null,
    val `reference`: BibleReferenceDto? = null,
)
