/*
 * Wraps a nullable list of links that Jackson fills from the JSON key links.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class BreadcrumbGroupDto @JsonCreator constructor(
    @param:JsonProperty("links")
    val links: List<LinkDto>? = null,
)
