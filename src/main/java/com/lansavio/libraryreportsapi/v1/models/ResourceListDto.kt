/*
 * Wraps a single optional list kind, which Jackson binds from the JSON key kind.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ResourceListDto @JsonCreator constructor(
    @JsonProperty("kind") val kind: ResourceListKind? = null,
)
