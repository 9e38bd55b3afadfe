package com.lansavio.documentsharingapi.models

/**
 * Requests that a communications connection be established with the specified collaborative
 * document id.
 */
data class ConnectRequestDto(
        /**
         * The document unique id.
         */
        val documentId: String? = null
)
