/*
 * One titled group of phrases, each phrase holding its own passages, with optional nested
 * reference groups.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Each field may be null.
 */
data class ReferredToAsGroupDto @JsonCreator constructor(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("items") val items: List<ReferredToAsPhraseDto>? = null,
    @JsonProperty("referenceGroups") val referenceGroups: ReferenceGroupsDto? = null
)
