/*
 * Jackson-bound list of sense records plus a next string, either of which may be null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class SensesSectionOutputDto @JsonCreator constructor(
    @JsonProperty("items") val items: List<SenseInfoDto>? = null,
    @JsonProperty("next") val next: String? = null
)
