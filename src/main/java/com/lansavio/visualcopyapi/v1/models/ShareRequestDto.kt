/*
 * Pairs an optional id with share details and a list of field values, all nullable.
 */
package com.lansavio.visualcopyapi.v1.models

data class ShareRequestDto(
    val id: String? = null,
    val details: ShareDetailsDto? = null,
    val items: List<SmartMediaFieldValueDto>? = null
)
