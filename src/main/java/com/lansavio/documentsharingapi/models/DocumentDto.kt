package com.lansavio.documentsharingapi.models

/**
 * Represents a user-created collaborative document.
 */
data class DocumentDto(
        val documentId: String? = null,
        val revision: Long? = null,
        val modifiedDate: String? = null,
        val title: String? = null,
        val creator: UserDto? = null,
        val modifier: UserDto? = null,
        val collaborationGroup: GroupDto? = null,
        val kind: DocumentKindDto? = null,
        val downloadCount: Int? = null
)
