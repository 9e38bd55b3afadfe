/*
 * Rich text of a resource from an offset, with a truncation flag; every field may be null.
 */
package com.lansavio.libraryreportsapi.v1.models

data class ResourceContentDto(
    val resource: ResourceInfoDto? = null,
    val offset: Int? = null,
    val richText: String? = null,
    val isTruncated: Boolean? = null
)
