/*
 * Pairs one resource description with a list of reference groups, both read from JSON.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A JSON property that is absent leaves its field null.
 */
data class ReferenceGroupsDto @JsonCreator constructor(
    @JsonProperty("resource") val resource: ResourceInfoDto? = null,
    @JsonProperty("groups") val groups: List<ReferenceGroupDto>? = null
)
