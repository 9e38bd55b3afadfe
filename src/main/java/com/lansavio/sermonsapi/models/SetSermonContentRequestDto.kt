/*
 * Carries an id together with the content to set; both nullable.
 */
package com.lansavio.sermonsapi.models

internal data class SetSermonContentRequestDto(
    val id: String? = null,
    val content: SermonContentDto? = null,
)
