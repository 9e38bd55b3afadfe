/*
 * Pairs a nullable total count with a nullable list of DocumentDto entries.
 */
package com.lansavio.documentsharingapi.models

data class GetGroupReadingPlansResponseDto(
    val totalCount: Int? = null,
    val groupReadingPlans: List<DocumentDto>? = null
)
