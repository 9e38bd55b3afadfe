package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Request for the generate report operation. key and sections are non-null with no defaults, so a
 * body lacking either fails to construct. language and applicationFamily default to null, so
 * omitting them still deserializes.
 */
public data class GenerateRequestDto @JsonCreator constructor(
  /** The report key describing the product and report instance. (Required.) */
  @JsonProperty("key")
  public val key: ReportKeyDto,

  /**
   * The requested language for the report content, represented as a two-character ISO 639 ...
   * The request must explicitly specify a language. There is no default.
   */
  @JsonProperty("language")
  public val language: String? = null,

  /**
   * The application family for which the report is being generated.
   * This parameter influences report content and data elements.
   * The request must explicitly specify an application family. There is no default.
   */
  @JsonProperty("applicationFamily")
  public val applicationFamily: ApplicationFamily? = null,

  /**
   * List of sections in the report. Each section is a collection of report elements
   * having the same category.
   * (Required.)
   */
  @JsonProperty("sections")
  public val sections: List<SectionInputDto>,
)
