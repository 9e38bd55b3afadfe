package com.lansavio.biblecomparisonapi.v1.models

/**
 * Represents the interlinear reference information and interlinear columns that are common to
 * one or more verses.
 * @property reference The reference information for a verse or range of verses.
 * @property resources The list of resources with their Logos-assigned identifiers, abbreviated
 * titles, and verse references that, when joined with tab spaces, form the left-most column
 * label in an interlinear view.
 * @property columns The list of columns that each contain one word or phrase for each resource.
 */
data class InterlinearComparisonVerseDto(
    val reference: BibleReferenceDto? = null,
    val resources: List<InterlinearResourceReferenceDto>? = null,
    val columns: List<InterlinearComparisonColumnDto>? = null
)
