/*
 * Jackson-bound data class for one see-also link; every property is nullable and defaults to null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Absent JSON keys leave properties null.
 */
data class SeeAlsoLinkDto @JsonCreator constructor(
    @JsonProperty("icon") val icon: ReportIconKind? = null,
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("subtitle") val subtitle: String? = null,
    @JsonProperty("command") val command: CommandDto? = null
)
