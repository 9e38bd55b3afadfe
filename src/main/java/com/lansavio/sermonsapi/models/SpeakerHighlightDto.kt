/*
 * Holds optional text, stroke and background styling for a speaker highlight, with each field
 * defaulting to null.
 */
package com.lansavio.sermonsapi.models

data class SpeakerHighlightDto(
    val textSize: String? = null,
    val textColor: String? = null,
    val strokeKind: String? = null,
    val strokeColor: String? = null,
    val backgroundColor: String? = null
)
