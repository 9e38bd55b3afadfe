/*
 * Describes one block of a sermon: its kind, layout flags, indent, its runs of inline content, and
 * an optional passage, clipping or slide groups.
 */
package com.lansavio.sermonsapi.models

data class SermonBlockDto (
    val id: String? = null,
    val kind: String? = null,
    val question: Boolean? = null,
    val handout: Boolean? = null,
    val needsSlides: Boolean? = null,
    val indent: Int? = null,
    val content: List<SermonBlockContentItemDto>? = null,
    val passage: SermonPassageDto? = null,
    val clipping: SermonClippingDto? = null,
    val style: String? = null,
    val slideGroups: List<SlideGroupDto>? = null,
)
