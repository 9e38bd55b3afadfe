package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Description of a single map from the Bible atlas.
 *
 * Used as an embedded item for Bible reference context.
 *
 * @property mapId Identifier for the map in the Bible atlas.
 */
public data class AtlasMediaItemDto @JsonCreator constructor(
    @JsonProperty("mapId") val mapId: String? = null,
)
