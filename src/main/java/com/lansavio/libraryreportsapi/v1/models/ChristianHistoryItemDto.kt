/*
 * Holds one history entry read by Jackson: five text fields kept as strings, so year and date are
 * never parsed here, plus a single event link and a list of item links.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ChristianHistoryItemDto @JsonCreator constructor(
    @param:JsonProperty("year")
    val year: String? = null,
    @param:JsonProperty("date")
    val date: String? = null,
    @param:JsonProperty("type")
    val type: String? = null,
    @param:JsonProperty("primaryReference")
    val primaryReference: String? = null,
    @param:JsonProperty("kind")
    val kind: String? = null,
    @param:JsonProperty("event")
    val event: ChristianHistoryItemLinkDto? = null,
    @param:JsonProperty("items")
    val items: List<ChristianHistoryItemLinkDto>? = null,
)
