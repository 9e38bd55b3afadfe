/*
 * Plain data class with nullable resource, title and offset, and no Jackson annotations.
 */
package com.lansavio.libraryreportsapi.v1.models

data class SermonLinkDto(
    val resource: ResourceInfoDto? = null,
    val title: String? = null,
    val offset: Int? = null
)
