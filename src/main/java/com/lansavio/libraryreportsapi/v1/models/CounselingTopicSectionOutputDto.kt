/*
 * Describes one topic section for output: rich-text description and content, its lineage paths, a
 * main link and further links, each one nullable.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class CounselingTopicSectionOutputDto
  /**
   * Any key missing from the JSON falls back to the null default here.
   */
  @JsonCreator
  constructor(
    @JsonProperty("descriptionRichText")
    val descriptionRichText: String? = null,
    @JsonProperty("parentPaths")
    val parentPaths: List<TopicLineageDto>? = null,
    @JsonProperty("link")
    val link: LinkDto? = null,
    @JsonProperty("contentRichText")
    val contentRichText: String? = null,
    @JsonProperty("extraLinks")
    val extraLinks: List<LinkDto>? = null,
  )
