package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Output DTO for the Works section.
 */
data class WorksSectionOutputDto @JsonCreator constructor(

    /**
     * The items in the Works section.
     */
    @JsonProperty("items")
    val items: List<CitationDto>? = null,

    /**
     * The location of the next item, i.e. next page.
     */
    @JsonProperty("next")
    val next: String? = null,
)
