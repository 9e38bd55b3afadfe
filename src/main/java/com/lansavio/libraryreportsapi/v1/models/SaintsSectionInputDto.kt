/*
 * Carries an optional integer limit and an optional next string; Jackson leaves either null when
 * its JSON key is missing.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class SaintsSectionInputDto @JsonCreator constructor(
    @JsonProperty("limit") val limit: Int? = null,
    @JsonProperty("next") val next: String? = null,
)
