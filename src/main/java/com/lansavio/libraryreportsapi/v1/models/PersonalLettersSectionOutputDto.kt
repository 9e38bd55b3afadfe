package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Batch of items returned for the section */
data class PersonalLettersSectionOutputDto @JsonCreator constructor(
    /** Items to display */
    @JsonProperty("items")
    val items: List<LinkGroupDto>? = null,
    
    /** Key to get the next batch. */
    @JsonProperty("next")
    val next: String? = null
)
