/*
 * Describes one media entry by title, MediaKind, preview and external URL, with separate optional
 * slots for three kinds of media reference.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Nothing here ties kind to which of logosMedia, resourceMedia or atlasMedia is set, and any or
 * all of them may be null.
 */
data class MediaItemDto @JsonCreator constructor(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("kind") val kind: MediaKind? = null,
    @JsonProperty("preview") val preview: MediaPreviewDto? = null,
    @JsonProperty("externalUrl") val externalUrl: String? = null,
    @JsonProperty("logosMedia") val logosMedia: LogosMediaItemDto? = null,
    @JsonProperty("resourceMedia") val resourceMedia: ResourceMediaItemDto? = null,
    @JsonProperty("atlasMedia") val atlasMedia: AtlasMediaItemDto? = null,
)
