/*
 * Groups WebResourcesItemDto entries with a kind, a title, a next string and an integer total, all
 * nullable.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * total comes from its own JSON key, not from the size of items.
 */
data class WebResourcesItemGroupDto @JsonCreator constructor(@JsonProperty("kind") val kind:WebResourceKind? = null,
@JsonProperty("title") val title:String? = null,
@JsonProperty("items") val items:List<WebResourcesItemDto>? = null,
@JsonProperty("next") val next:String? = null,
@JsonProperty("total") val total:Int? = null) {
}
