package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Request for the topic hierarchy's root nodes. An omitted language deserializes to null rather
 * than failing.
 */
public data class GetHierarchyNodeRootsRequestDto @JsonCreator constructor(
  /**
   * The requested language for the report content, represented as a two-character ISO 639 ...
   * The request must explicitly specify a language. There is no default.
   */
  @JsonProperty("language")
  public val language: String? = null,
)
