package com.lansavio.biblecomparisonapi.v1.models

/**
 * Maps a resource to its abbreviated title and reference.
 * @property resourceId The Logos-assigned identifier for a text, such as "LLS:1160".
 * @property abbreviatedTitle The abbreviated title, such as "LLS".
 * @property resourceReference The passage reference or range that is sufficient to specify the
 * range of text in the resource that should be contained within the column, such as for
 * "Psalm 93:5".
 */
data class InterlinearResourceReferenceDto(
    val resourceId: String? = null,
    val abbreviatedTitle: String? = null,
    val resourceReference: String? = null
)
