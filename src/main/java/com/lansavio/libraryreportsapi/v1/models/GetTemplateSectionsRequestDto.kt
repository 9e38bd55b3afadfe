package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents the request data to return sections of a report described by a specific template,
 * from which to choose.
 */
public data class GetTemplateSectionsRequestDto @JsonCreator constructor(
  /**
   * A preconfigured report template which limits the section choices to a subset of those
   * for the entire resource.
   * To return all choices, this parameter must be set to All.
   * (Required.)
   */
  @JsonProperty("template")
  public val template: ReportTemplate,

  /**
   * The report key describing the product and report instance.
   * (Required.)
   */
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
   * This parameter influences report content and section avaliablility.
   * The request must explicitly specify an application family. There is no default.
   */
  @JsonProperty("applicationFamily")
  public val applicationFamily: ApplicationFamily? = null,
)
