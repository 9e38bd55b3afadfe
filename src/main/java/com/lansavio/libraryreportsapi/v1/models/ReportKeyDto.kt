/*
 * Holds a key as one reference string, a text and a list of reference strings, all optional.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ReportKeyDto @JsonCreator constructor(
    @JsonProperty("uavReference") val uavReference: String? = null,
    @JsonProperty("text") val text: String? = null,
    @JsonProperty("uavReferences") val uavReferences: List<String>? = null
)
