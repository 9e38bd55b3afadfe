package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Represents the response data calculated in the hierarchy node children operation. */
public data class GetHierarchyNodeChildrenResponseDto @JsonCreator constructor(
  /**
   * List of node children.
   * Includes the children of the requested parents in the same order as the parent IDs
   * in the request.
   * (Required.)
   */
  @JsonProperty("nodes")
  public val nodes: List<HierarchyNodeDto>,
)
