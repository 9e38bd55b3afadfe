/*
 * Describes an export through kind, id, date and mapping strings, each nullable.
 */
package com.lansavio.sermonsapi.models

data class ExportDto(
    val kind: String? = null,
    val id: String? = null,
    val date: String? = null,
    val proclaimServiceItemMapping: String? = null
)
