/*
 * Describes a resource by id, version, full title and abbreviated title.
 */
package com.lansavio.sermonsapi.models

data class SermonResourceDto(
    val id: String? = null,
    val version: String? = null,
    val title: String? = null,
    val abbreviatedTitle: String? = null,
)
