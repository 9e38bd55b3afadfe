package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Raw reference group */
data class ReferenceGroupDto @JsonCreator constructor(
    /** Group title */
    @JsonProperty("title")
    val title: String? = null,
    
    /** Raw references */
    @JsonProperty("rawReferences")
    val rawReferences: List<String>? = null
)
