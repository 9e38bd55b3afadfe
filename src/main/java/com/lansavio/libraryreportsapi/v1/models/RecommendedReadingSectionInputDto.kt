package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Request to get a new batch of items */
data class RecommendedReadingSectionInputDto @JsonCreator constructor(
    /** Language code */
    @JsonProperty("language")
    val language: String? = null,
    
    /** Limit the number of items to return */
    @JsonProperty("limit")
    val limit: Int? = null,
    
    /** Key to get the next batch. Optional. */
    @JsonProperty("next")
    val next: String? = null
)
