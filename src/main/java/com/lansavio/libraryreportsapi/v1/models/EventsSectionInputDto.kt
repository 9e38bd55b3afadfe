/*
 * Carries three limits, a reference-groups flag and a next string, each bound by Jackson to the
 * JSON key of the same name.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * No default or range is applied to the limits here, and a missing key arrives as null.
 */
data class EventsSectionInputDto @JsonCreator constructor(
    @JsonProperty("mainLinkLimit") val mainLinkLimit: Int? = null,
    @JsonProperty("mentionLinkLimit") val mentionLinkLimit: Int? = null,
    @JsonProperty("otherLinkLimit") val otherLinkLimit: Int? = null,
    @JsonProperty("includeReferenceGroups") val includeReferenceGroups: Boolean? = null,
    @JsonProperty("next") val next: String? = null,
)
