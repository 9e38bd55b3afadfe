/*
 * Request payload carrying a search kind and a resource id, both optional and defaulting to null.
 */
package com.lansavio.mobileapi.models

data class GetContextKindsRequestDto (
    val kind: SearchKind? = null,
    val resourceId: String? = null
)
