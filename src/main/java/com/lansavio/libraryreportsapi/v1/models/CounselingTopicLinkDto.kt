/*
 * Carries one topic entry between JSON and Kotlin, with every field optional and defaulting to
 * null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class CounselingTopicLinkDto
  @JsonCreator
  constructor(
    @JsonProperty("icon")
    val icon: ReportIconKind? = null,
    @JsonProperty("title")
    val title: String? = null,
    @JsonProperty("subtitle")
    val subtitle: String? = null,
    @JsonProperty("definitionRichText")
    val definitionRichText: String? = null,
    @JsonProperty("command")
    val command: CommandDto? = null,
  )
