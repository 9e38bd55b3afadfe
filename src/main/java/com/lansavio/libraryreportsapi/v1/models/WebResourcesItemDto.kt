/*
 * One web resource entry with nullable linkRichText and publisher strings, read by Jackson from
 * the matching JSON keys.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class WebResourcesItemDto @JsonCreator constructor(@JsonProperty("linkRichText") val linkRichText:String? = null,
@JsonProperty("publisher") val publisher:String? = null) {
}
