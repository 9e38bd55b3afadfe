/*
 * Ties a resource to a baggagePath string and an integer offset; Jackson binds each from its
 * same-named JSON key, or leaves it null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ResourceMediaItemDto @JsonCreator constructor(
    @JsonProperty("resource") val resource: ResourceInfoDto? = null,
    @JsonProperty("baggagePath") val baggagePath: String? = null,
    @JsonProperty("offset") val offset: Int? = null,
)
