package com.lansavio.documentsharingapi.models

/**
 * Used by client to communicate communications connection status.
 */
data class ConnectResponseDto(
        val placeholder: String = ""
)
