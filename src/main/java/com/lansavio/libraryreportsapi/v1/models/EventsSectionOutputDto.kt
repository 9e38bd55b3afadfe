/*
 * Combines three link groups and the reference groups into one JSON shape, and Jackson builds each
 * nested object through its own creator.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Each group can be null on its own, and an absent key yields null.
 */
data class EventsSectionOutputDto @JsonCreator constructor(
    @JsonProperty("mainGroup") val mainGroup: EventsLinkGroupDto? = null,
    @JsonProperty("mentionsGroup") val mentionsGroup: EventsLinkGroupDto? = null,
    @JsonProperty("otherGroup") val otherGroup: EventsLinkGroupDto? = null,
    @JsonProperty("referenceGroups") val referenceGroups: ReferenceGroupsDto? = null,
)
