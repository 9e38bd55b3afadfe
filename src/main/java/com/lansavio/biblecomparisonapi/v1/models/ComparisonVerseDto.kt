/*
 * Groups compared resources under one verse reference.
 */
package com.lansavio.biblecomparisonapi.v1.models

/**
 * resources may be null, empty or hold several entries, kept in list order.
 */
data class ComparisonVerseDto(
    val `reference`: BibleReferenceDto? = null,
    val `resources`: List<ComparisonResourceDto>? = null,
)
