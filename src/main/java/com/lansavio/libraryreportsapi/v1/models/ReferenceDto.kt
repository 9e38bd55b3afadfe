package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Reference */
data class ReferenceDto @JsonCreator constructor(
    /** Raw reference */
    @JsonProperty("raw")
    val raw: String? = null,
    
    /** Reference text */
    @JsonProperty("text")
    val text: String? = null
)
