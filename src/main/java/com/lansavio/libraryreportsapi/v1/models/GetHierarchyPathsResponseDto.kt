package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Represents the response data calculated in the hierarchy paths operation. */
public data class GetHierarchyPathsResponseDto @JsonCreator constructor(
  /**
   * List of paths to the data element, as chains of HierarchyNodes, starting from a root node
   * and ending at the node containing the data element.
   */
  @JsonProperty("paths")
  public val paths: List<List<Int>>? = null,
)
