/*
 * Describes a media preview through an optional image, resource info and baggagePath string, each
 * mapped to a same-named JSON key and null when absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class MediaPreviewDto @JsonCreator constructor(
    @JsonProperty("image") val image: ImageDto? = null,
    @JsonProperty("resource") val resource: ResourceInfoDto? = null,
    @JsonProperty("baggagePath") val baggagePath: String? = null,
)
