/*
 * Holds a list of SaintsGroupDto items plus a next string, which has the same name and type as the
 * field SaintsSectionInputDto accepts.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class SaintsSectionOutputDto @JsonCreator constructor(
    @JsonProperty("items") val items: List<SaintsGroupDto>? = null,
    @JsonProperty("next") val next: String? = null,
)
