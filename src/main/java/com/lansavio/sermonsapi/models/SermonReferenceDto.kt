/*
 * Holds a reference as nullable raw and text strings, both defaulting to null.
 */
package com.lansavio.sermonsapi.models

data class SermonReferenceDto(
    val raw: String? = null,
    val text: String? = null,
)
