/*
 * Holds a limit and a next string bound from matching JSON keys, and each is null when its key is
 * absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class FromYourLibrarySectionInputDto @JsonCreator constructor(
    @JsonProperty("limit") val limit: Int? = null,
    @JsonProperty("next") val next: String? = null,
)
