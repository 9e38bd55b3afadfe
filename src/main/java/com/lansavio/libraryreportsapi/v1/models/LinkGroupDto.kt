/*
 * Holds a titled group of LinkDto entries, with optional image, resource info and reference
 * groups, plus next and total values read straight from the JSON.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Each property is nullable and defaults to null, so a JSON object that lacks any of these keys
 * still maps, leaving those fields null.
 */
data class LinkGroupDto @JsonCreator constructor(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("image") val image: ImageDto? = null,
    @JsonProperty("resource") val resource: ResourceInfoDto? = null,
    @JsonProperty("items") val items: List<LinkDto>? = null,
    @JsonProperty("referenceGroups") val referenceGroups: ReferenceGroupsDto? = null,
    @JsonProperty("next") val next: String? = null,
    @JsonProperty("total") val total: Int? = null,
)
