/*
 * Pairs an optional resource with an optional title and offset.
 */
package com.lansavio.libraryreportsapi.v1.models

data class ResourceLinkDto(
    val resource: ResourceInfoDto? = null,
    val title: String? = null,
    val offset: Int? = null,
)
