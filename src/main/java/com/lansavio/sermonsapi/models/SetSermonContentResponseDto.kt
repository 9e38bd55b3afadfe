/*
 * Holds one non-null placeholder string field, which has a default value.
 */
package com.lansavio.sermonsapi.models

internal data class SetSermonContentResponseDto(
    val placeholder: String = "",
)
