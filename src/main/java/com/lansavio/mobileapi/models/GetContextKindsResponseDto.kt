/*
 * Response payload pairing a resource id with a list of contextualization kinds, where either may
 * be null.
 */
package com.lansavio.mobileapi.models

data class GetContextKindsResponseDto (
    val resourceId: String? = null,
    val contextualizationKinds: List<ContextualizationKind>? = null
)
