/*
 * Combines optional media, a nullable edited flag and a list of extra block id strings.
 */
package com.lansavio.sermonsapi.models

data class SlideGroupDto(
    val media: SlideGroupMediaDto? = null,
    val userEdited: Boolean? = null,
    val additionalBlockIds: List<String>? = null
)
