/*
 * Three nullable flags; null, the default, leaves a setting unspecified.
 */
package com.lansavio.biblecomparisonapi.v1.models

data class IgnoreSettingsDto(
    val ignoreCase: Boolean? = null,
    val ignoreMarks: Boolean? = null,
    val ignorePunctuation: Boolean? = null,
)
