/*
 * Pairs an id and kind with nested data, each null unless supplied.
 */
package com.lansavio.sermonsapi.models

data class SlideGroupMediaDto(
    val id: String? = null,
    val kind: String? = null,
    val data: SlideGroupMediaDataDto? = null
)
