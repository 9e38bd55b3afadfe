/*
 * Requests presenter content by id, theme kind and a string user id, all optional.
 */
package com.lansavio.sermonsapi.models

data class GetPresenterContentRequestDto(
    val id: String? = null,
    val theme: SermonPresenterThemeKind? = null,
    val userId: String? = null
)
