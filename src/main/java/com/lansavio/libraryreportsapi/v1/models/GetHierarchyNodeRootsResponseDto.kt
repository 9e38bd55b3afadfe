package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Represents the response data calculated in the hierarchy node roots operation. */
public data class GetHierarchyNodeRootsResponseDto @JsonCreator constructor(
  /**
   * The root nodes of the topic hierarchy.
   * (Required.)
   */
  @JsonProperty("nodes")
  public val nodes: List<HierarchyNodeDto>,
)
