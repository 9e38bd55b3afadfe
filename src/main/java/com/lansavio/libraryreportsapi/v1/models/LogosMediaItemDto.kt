/*
 * Wraps a single nullable id, bound by Jackson to the JSON key id.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class LogosMediaItemDto @JsonCreator constructor(
    @JsonProperty("id") val id: String? = null,
)
