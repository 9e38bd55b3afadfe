package com.lansavio.documentsharingapi.models

/**
 * Represents a user-created collaborative document type.
 */
data class DocumentKindDto(
        val name: String? = null,
        val title: String? = null
)
