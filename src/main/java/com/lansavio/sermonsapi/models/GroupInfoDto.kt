package com.lansavio.sermonsapi.models

/**
 * DTO (Data Transfer Object) for group information
 */
data class GroupInfoDto(
    val title: String? = null,
    val groupId: Int? = null
)
