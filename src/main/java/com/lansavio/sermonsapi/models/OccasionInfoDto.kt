package com.lansavio.sermonsapi.models

/**
 * DTO (Data Transfer Object) for occasion information
 */
data class OccasionInfoDto(
    val date: String? = null,
    val venue: String? = null,
    val service: String? = null
)
