/*
 * Describes one facet: its field, display name, a reference flag and its terms.
 */
package com.lansavio.visualcopyapi.v1.models

data class MediaFacetDto (
    val field: String?=null,
    val display: String?=null,
    val isReference: Boolean?=null,
    val terms: List<MediaFacetTermDto>?=null,
)
