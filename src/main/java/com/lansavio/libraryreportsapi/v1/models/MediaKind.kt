package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonProperty

/** Kind of a media item; each value names the matching field of [MediaItemDto]. */
enum class MediaKind(val value: String) {
    @JsonProperty("logosMedia")
    LOGOSMEDIA("logosMedia"),
    @JsonProperty("resourceMedia")
    RESOURCEMEDIA("resourceMedia"),
    @JsonProperty("atlasMedia")
    ATLASMEDIA("atlasMedia");
}
