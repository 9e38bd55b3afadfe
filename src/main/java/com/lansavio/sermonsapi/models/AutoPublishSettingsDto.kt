/*
 * Same author and active fields as AutoPublishInfoDto, without a date; all optional.
 */
package com.lansavio.sermonsapi.models

data class AutoPublishSettingsDto(
    val authorId: Int? = null,
    val authorName: String? = null,
    val active: Boolean? = null
)
