/*
 * Request payload for an inline search. Every field is nullable and defaults to null, so callers
 * set only the parameters they need, such as offset and limit.
 */
package com.lansavio.mobileapi.models

data class InlineSearchRequestDto (
    val query: String? = null,
    val kind: SearchKind? = null,
    val resourceId: String? = null,
    val resourceVersion: String? = null,
    val reference: String? = null,
    val offset: Int? = null,
    val limit: Int? = null,
    val contextualizationKind: ContextualizationKind? = null,
    val generateTitleLinks: Boolean? = null
)
