package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Request for the hierarchy paths of one data element. uavId must be present, while an omitted
 * language becomes null.
 */
public data class GetHierarchyPathsRequestDto @JsonCreator constructor(
  /**
   * The requested language for the report content, represented as a two-character ISO 639 ...
   * The request must explicitly specify a language. There is no default.
   */
  @JsonProperty("language")
  public val language: String? = null,

  /**
   * A ULA-encoded UAV id describing a data element.
   * (Required.)
   */
  @JsonProperty("uavId")
  public val uavId: String,
)
