/*
 * Describes a search by its kind, its query text and a ResourceListDto; Jackson binds each from
 * JSON and leaves it null when absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class SearchInfoDto @JsonCreator constructor(
    @JsonProperty("kind") val kind: SearchKind? = null,
    @JsonProperty("query") val query: String? = null,
    @JsonProperty("resourceList") val resourceList: ResourceListDto? = null,
)
