package com.lansavio.sermonsapi.models

/**
 * DTO (Data Transfer Object) for lectionary information
 */
data class LectionaryInfoDto(
    val resourceId: String? = null,
    val reference: String? = null,
    val lectionaryDay: String? = null,
    val lectionarySeason: String? = null,
    val lectionaryYear: String? = null
)
