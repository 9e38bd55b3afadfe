/*
 * Links a sermon clipping to a resource text range, with a title and slide text.
 */
package com.lansavio.sermonsapi.models

data class SermonClippingDto (
    val resource: SermonResourceDto? = null,
    val textRange: SermonTextRangeDto? = null,
    val title: String? = null,
    val slideText: String? = null,
)
