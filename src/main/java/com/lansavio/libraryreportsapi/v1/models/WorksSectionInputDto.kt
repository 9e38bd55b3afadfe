package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Input DTO for the Works section.
 */
data class WorksSectionInputDto @JsonCreator constructor(
    /**
     * A limit for the number of items in the Works section.
     */
    @JsonProperty("limit")
    val limit: Int? = null,

    /**
     * The query option for the location of the next item, i.e. next page.
     */
    @JsonProperty("next")
    val next: String? = null,
    /**
     * The citation format for the works.
     */
    @JsonProperty("citationFormat")
    val citationFormat: String? = null,
)
