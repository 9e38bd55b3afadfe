/*
 * Describes one run of text inside a sermon block, with bold, italic and underline flags, font
 * settings, and an optional reference or highlight.
 */
package com.lansavio.sermonsapi.models

data class SermonBlockContentItemDto(
    val text: String? = null,
    val bold: Boolean? = null,
    val italic: Boolean? = null,
    val underline: Boolean? = null,
    val fontCapitals: String? = null,
    val fontVariant: String? = null,
    val reference: SermonReferenceDto? = null,
    val highlight: SpeakerHighlightDto? = null,

    val blank: Boolean? = null,
)
