/*
 * Sermon links grouped with title, image, next string and total; all nullable.
 */
package com.lansavio.libraryreportsapi.v1.models

data class SermonLinkGroupDto(
    val title: String? = null,
    val image: ImageDto? = null,
    val items: List<SermonLinkDto>? = null,
    val next: String? = null,
    val total: Int? = null
)
