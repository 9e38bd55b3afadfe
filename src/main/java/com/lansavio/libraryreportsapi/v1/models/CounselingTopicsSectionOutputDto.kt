/*
 * Groups two lists of topic links, the main topics and the related ones; either list may be null
 * rather than empty.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class CounselingTopicsSectionOutputDto
  @JsonCreator
  constructor(
    @JsonProperty("topics")
    val topics: List<CounselingTopicLinkDto>? = null,
    @JsonProperty("related")
    val related: List<CounselingTopicLinkDto>? = null,
  )
