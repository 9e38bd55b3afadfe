/*
 * Holds a group's identifier and display name, both nullable and defaulting to null.
 */
package com.lansavio.documentsharingapi.models

data class GroupDto(
    val groupId: String? = null,
    val displayName: String? = null
)
