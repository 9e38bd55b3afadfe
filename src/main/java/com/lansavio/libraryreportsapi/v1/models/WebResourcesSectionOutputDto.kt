/*
 * Response holding a nullable list of WebResourcesItemGroupDto, with no top-level next string.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class WebResourcesSectionOutputDto @JsonCreator constructor(@JsonProperty("items") val items:List<WebResourcesItemGroupDto>? = null) {
}
