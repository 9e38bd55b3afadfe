/*
 * Holds a single string field that defaults to empty rather than null.
 */
package com.lansavio.sermonsapi.models

data class SetSermonTitleResponseDto(
    val placeholder: String = ""
)
