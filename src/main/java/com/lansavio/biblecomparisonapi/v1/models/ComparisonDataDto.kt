/*
 * Bundles a kind value with three optional content holders for one comparison entry.
 */
package com.lansavio.biblecomparisonapi.v1.models

/**
 * Nothing ties kind to which content field is filled, so several or none may be set.
 */
data class ComparisonDataDto(
    val `kind`: ComparisonKind? = null,
    val `verseContent`: ComparisonVerseDto? = null,
    val `chapterBreak`: ChapterBreakInfoDto? = null,
    val `interlinearContent`: InterlinearComparisonVerseDto? = null,
)
