/*
 * Wraps the JSON key references as a nullable list of strings, null when absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class TopicLineageDto @JsonCreator constructor(@JsonProperty("references") val references:List<String>? = null) {
}
