package com.lansavio.sermonsapi.models

/**
 * DTO (Data Transfer Object) for ScanForReferences request
 */
data class ScanForReferencesRequestDto(
    val text: String? = null
)
