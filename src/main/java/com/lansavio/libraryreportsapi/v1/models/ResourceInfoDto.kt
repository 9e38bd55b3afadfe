/*
 * Binds a resource's id, version, title, cover and authors from JSON via Jackson; each property
 * stays null when its key is absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ResourceInfoDto @JsonCreator constructor(
    @JsonProperty("id") val id: String? = null,
    @JsonProperty("version") val version: String? = null,
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("cover") val cover: ImageDto? = null,
    @JsonProperty("authors") val authors: List<String>? = null,
)
