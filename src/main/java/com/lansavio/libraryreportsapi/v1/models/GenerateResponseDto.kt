package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Represents the response data calculated in the generate report operation. */
public data class GenerateResponseDto @JsonCreator constructor(
  /**
   * List of sections in the report. Each section is a collection of report elements
   * with the same category.
   * (Required.)
   */
  @JsonProperty("sections")
  public val sections: List<SectionOutputDto>,
)
