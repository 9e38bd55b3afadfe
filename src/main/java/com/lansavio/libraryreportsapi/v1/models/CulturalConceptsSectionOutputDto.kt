/*
 * Describes the cultural concepts section returned to callers: a heading link and description,
 * breadcrumb groups, grouped link items and a next string.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class CulturalConceptsSectionOutputDto
  /**
   * Its next key has the same name as the one the input DTO accepts.
   */
  @JsonCreator
  constructor(
    @JsonProperty("headingLink")
    val headingLink: LinkDto? = null,
    @JsonProperty("headingDescription")
    val headingDescription: String? = null,
    @JsonProperty("breadcrumbs")
    val breadcrumbs: List<BreadcrumbGroupDto>? = null,
    @JsonProperty("items")
    val items: List<LinkGroupDto>? = null,
    @JsonProperty("next")
    val next: String? = null,
  )
