/*
 * Wraps a list of group results in one JSON object.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ReferredToAsSectionOutputDto @JsonCreator constructor(
    @JsonProperty("items") val items: List<ReferredToAsGroupDto>? = null
)
