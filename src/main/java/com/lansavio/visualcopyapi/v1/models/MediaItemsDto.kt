package com.lansavio.visualcopyapi.v1.models

/**
 * A collection of media items and facet hints.
 */
data class MediaItemsDto(

    /**
     * The collection of media items on the current results page.
     */
    val items: List<MediaItemDto>? = null,

    /**
     * A collection of search facets that can be used to filter the current search.
     */
    val facets: List<MediaFacetDto>? = null

)
