/*
 * Holds one media query result: a total count, the items and facets, each nullable.
 */
package com.lansavio.visualcopyapi.v1.models

data class GetMediaItemsResponseDto (
    val total: Int?=null,
    val items: List<MediaItemDto>?=null,
    val facets: List<MediaFacetDto>?=null,
)
