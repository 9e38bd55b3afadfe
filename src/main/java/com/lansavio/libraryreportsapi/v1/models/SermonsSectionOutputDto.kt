/*
 * Response pairing a nullable list of LinkGroupDto items with a nullable next string, each read
 * from its own JSON key.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class SermonsSectionOutputDto @JsonCreator constructor(@JsonProperty("items") val items:List<LinkGroupDto>? = null,
@JsonProperty("next") val next:String? = null) {
}
