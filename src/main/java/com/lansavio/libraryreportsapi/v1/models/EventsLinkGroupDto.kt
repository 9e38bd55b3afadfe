/*
 * Groups link entries under a title with a next string; Jackson builds each element of items as an
 * EventsLinkDto.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A null items and an empty items stay distinct values.
 */
data class EventsLinkGroupDto @JsonCreator constructor(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("items") val items: List<EventsLinkDto>? = null,
    @JsonProperty("next") val next: String? = null,
)
