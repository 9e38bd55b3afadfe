/*
 * Carries one resource's text and reference for a compared verse, with its difference data as a
 * percent figure and a list of segments.
 */
package com.lansavio.biblecomparisonapi.v1.models

/**
 * percentDifference has no enforced range, and diffSegments may be null or empty.
 */
data class ComparisonResourceDto(
    val `resourceReference`: BibleReferenceDto? = null,
    val `resourceId`: String? = null,
    val `flowDirection`: FlowDirectionKind? = null,
    val `primaryResourceLanguage`: String? = null,
    val `text`: String? = null,
    val `percentDifference`: Double? = null,
    val `diffSegments`: List<ComparisonDiffSegmentDto>? = null,
)
