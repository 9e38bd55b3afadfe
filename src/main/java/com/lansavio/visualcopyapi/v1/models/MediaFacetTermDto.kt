/*
 * One facet term, pairing a raw value with its display text.
 */
package com.lansavio.visualcopyapi.v1.models

data class MediaFacetTermDto (
    val value: String?=null,
    val display: String?=null
)
