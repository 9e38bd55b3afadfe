/*
 * Pairs a sermon reference and resource with display options, and any of the three may be null.
 */
package com.lansavio.sermonsapi.models

data class SermonPassageDto(
    val reference: SermonReferenceDto? = null,
    val resource: SermonResourceDto? = null,
    val options: SermonPassageOptionsDto? = null
)
