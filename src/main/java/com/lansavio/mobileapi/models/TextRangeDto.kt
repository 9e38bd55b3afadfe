/*
 * Holds an indexed offset and length pair; both default to null when not supplied.
 */
package com.lansavio.mobileapi.models

data class TextRangeDto(
    val indexedOffset: Int? = null,
    val indexedLength: Int? = null,
)
