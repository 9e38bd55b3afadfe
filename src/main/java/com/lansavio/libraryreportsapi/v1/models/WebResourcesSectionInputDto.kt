/*
 * Request with only linkLimit and next, lacking the limit field the other section inputs carry;
 * both nullable.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class WebResourcesSectionInputDto @JsonCreator constructor(@JsonProperty("linkLimit") val linkLimit:Int? = null,
@JsonProperty("next") val next:String? = null) {
}
