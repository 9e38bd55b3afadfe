/*
 * Holds one milestone's indexed offset and text fields; every value may be null.
 */
package com.lansavio.mobileapi.models

data class MilestoneDto(
    val indexedOffset: Int? = null,
    val label: String? = null,
    val headword: String? = null,
    val rawReference: String? = null,
    val headwordLanguage: String? = null,
)
