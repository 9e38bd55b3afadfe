/*
 * Describes one hit by its match and context offsets and lengths, plus header text; unset
 * properties default to null, not zero.
 */
package com.lansavio.mobileapi.models

data class SearchHitDto(
    val offset: Int? = null,
    val length: Int? = null,
    val contextOffset: Int? = null,
    val contextLength: Int? = null,
    val header: String? = null,
    val subHeader: String? = null,
    val richTextLinks: String? = null,
    val termId: Int? = null,
    val isRightToLeft: Boolean? = null,
)
