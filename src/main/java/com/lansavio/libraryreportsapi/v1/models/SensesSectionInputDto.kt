/*
 * Jackson-bound senses input; limit and next are both optional and default to null when absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class SensesSectionInputDto @JsonCreator constructor(
    @JsonProperty("limit") val limit: Int? = null,
    @JsonProperty("next") val next: String? = null
)
