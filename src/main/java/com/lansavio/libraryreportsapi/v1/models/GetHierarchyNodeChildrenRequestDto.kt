package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Request for the children of hierarchy nodes. parentIds is non-null with no default, so it must
 * be present, though an empty list is accepted. An omitted language becomes null.
 */
public data class GetHierarchyNodeChildrenRequestDto @JsonCreator constructor(
  /**
   * The requested language for the report content, represented as a two-character ISO 639 ...
   * The request must explicitly specify a language. There is no default.
   */
  @JsonProperty("language")
  public val language: String? = null,

  /**
   * List of parent node IDs for which the children are to be returned by this operation.
   * The ParentIds array itself must be present, but it may be empty. In the response, the Nodes
   * array will have the children, if any, for each parent requested. The order of the children
   * arrays in the response should match the order of the parent IDs in the request.
   */
  @JsonProperty("parentIds")
  public val parentIds: List<Int>,
)
