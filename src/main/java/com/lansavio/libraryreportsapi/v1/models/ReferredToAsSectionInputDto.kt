/*
 * Options read from JSON: a language, a limit, a flag for reference groups and a next string.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * No range check is made on limit, and null means the property was absent.
 */
data class ReferredToAsSectionInputDto @JsonCreator constructor(
    @JsonProperty("language") val language: String? = null,
    @JsonProperty("limit") val limit: Int? = null,
    @JsonProperty("includeReferenceGroups") val includeReferenceGroups: Boolean? = null,
    @JsonProperty("next") val next: String? = null
)
