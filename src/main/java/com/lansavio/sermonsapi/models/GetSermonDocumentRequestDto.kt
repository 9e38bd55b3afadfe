/*
 * Combines an id, integer user id, user name and nested AutoPublishInfoDto, all nullable.
 */
package com.lansavio.sermonsapi.models

data class GetSermonDocumentRequestDto(
    val id: String? = null,
    val userId: Int? = null,
    val userName: String? = null,
    val autoPublish: AutoPublishInfoDto? = null
)
