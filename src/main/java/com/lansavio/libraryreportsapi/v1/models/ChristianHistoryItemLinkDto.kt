/*
 * Holds a link's icon, title and command, each nullable, so a JSON object missing any of these
 * keys still deserializes.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ChristianHistoryItemLinkDto @JsonCreator constructor(
    @param:JsonProperty("icon")
    val icon: ReportIconKind? = null,
    @param:JsonProperty("title")
    val title: String? = null,
    @param:JsonProperty("command")
    val command: CommandDto? = null,
)
