/*
 * Carries a list of error code strings, which is null when the JSON omits codes.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class SectionErrorDto @JsonCreator constructor(
    @JsonProperty("codes") val codes: List<String>? = null,
)
