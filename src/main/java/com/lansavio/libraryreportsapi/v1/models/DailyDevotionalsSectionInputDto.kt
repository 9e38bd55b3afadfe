/*
 * Holds optional request settings for the daily devotionals section, a limit and a next string,
 * both null when absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class DailyDevotionalsSectionInputDto
  @JsonCreator
  constructor(
    @JsonProperty("limit")
    val limit: Int? = null,
    @JsonProperty("next")
    val next: String? = null,
  )
