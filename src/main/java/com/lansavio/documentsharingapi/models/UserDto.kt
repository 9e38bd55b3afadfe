/*
 * Holds a user's identifier and display name, both nullable and defaulting to null.
 */
package com.lansavio.documentsharingapi.models

data class UserDto(
    val userId: String? = null,
    val displayName: String? = null
)
