/*
 * Holds a history section request's limit and next; both are nullable and unchecked, so any limit
 * value passes through.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ChristianHistorySectionInputDto @JsonCreator constructor(
    @param:JsonProperty("limit")
    val limit: Int? = null,
    @param:JsonProperty("next")
    val next: String? = null,
)
