/*
 * Combines layout and rendering strings with nested format and field-list objects, all null by
 * default.
 */
package com.lansavio.sermonsapi.models

data class SlideGroupMediaDataDto(
    val layout: String? = null,
    val format: SlideGroupMediaFormatDataDto? = null,
    val renderingKind: String? = null,
    val fields: List<SlideGroupMediaFieldDataDto>? = null
)
