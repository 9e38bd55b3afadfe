/*
 * Holds optional request settings for the cultural concepts section: a limit, a reference-group
 * flag and a next string, each null when its key is absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class CulturalConceptsSectionInputDto
  @JsonCreator
  constructor(
    @JsonProperty("limit")
    val limit: Int? = null,
    @JsonProperty("includeReferenceGroups")
    val includeReferenceGroups: Boolean? = null,
    @JsonProperty("next")
    val next: String? = null,
  )
