package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * MediaSectionOutputDto Model
 */
data class MediaSectionOutputDto @JsonCreator constructor(
    @JsonProperty("title") val title: kotlin.String? = null,
    @JsonProperty("items") val items: kotlin.collections.List<MediaItemDto>? = null,
    @JsonProperty("searchReferences") val searchReferences: kotlin.collections.List<ReferenceDto>? = null,
    @JsonProperty("searchQuery") val searchQuery: kotlin.String? = null,
    @JsonProperty("mediaSearchQuery") val mediaSearchQuery: kotlin.String? = null
) {

}
