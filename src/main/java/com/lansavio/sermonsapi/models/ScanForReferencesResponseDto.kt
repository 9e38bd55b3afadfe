package com.lansavio.sermonsapi.models

/**
 * DTO (Data Transfer Object) for ScanForReferences response
 */
data class ScanForReferencesResponseDto(
    val references: List<DetectedReferenceDto>? = null
)
