/*
 * Holds optional text styling where every property defaults to null, so any subset can be set.
 */
package com.lansavio.sermonsapi.models

data class SermonDocumentSavedStyleDto(
    val backgroundColor: String? = null,
    val textColor: String? = null,
    val textSize: String? = null,
    val bold: Boolean? = null,
    val italic: Boolean? = null,
    val underline: Boolean? = null
)
