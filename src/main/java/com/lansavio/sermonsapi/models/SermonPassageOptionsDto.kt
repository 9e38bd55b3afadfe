/*
 * Holds optional passage display choices such as verse numbers and section headings, each
 * defaulting to null.
 */
package com.lansavio.sermonsapi.models

data class SermonPassageOptionsDto(
    val styleName: String? = null,
    val verseNumbers: Boolean? = null,
    val sectionHeadings: Boolean? = null,
    val wordsOfChristInRed: Boolean? = null
)
