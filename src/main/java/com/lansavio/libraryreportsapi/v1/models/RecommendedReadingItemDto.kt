package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Recommended reading item */
data class RecommendedReadingItemDto @JsonCreator constructor(
    /** Item title as rich text */
    @JsonProperty("richTextTitle")
    val richTextTitle: String? = null,
    
    /** Type of link */
    @JsonProperty("linkKind")
    val linkKind: RecommendedReadingLinkKind? = null,
    
    /** Image */
    @JsonProperty("image")
    val image: ImageDto? = null
)
