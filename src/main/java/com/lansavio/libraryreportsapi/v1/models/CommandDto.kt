/*
 * Holds a command as one flat JSON object: a CommandKind value plus eight more optional fields,
 * from plain strings to nested resource and search DTOs and an Int offset.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class CommandDto
    @JsonCreator
    constructor(
        @JsonProperty("kind")
        val kind: CommandKind? = null,
        @JsonProperty("reference")
        val reference: String? = null,
        @JsonProperty("eventId")
        val eventId: String? = null,
        @JsonProperty("url")
        val url: String? = null,
        @JsonProperty("resource")
        val resource: ResourceInfoDto? = null,
        @JsonProperty("search")
        val search: SearchInfoDto? = null,
        @JsonProperty("offset")
        val offset: Int? = null,
        @JsonProperty("lemma")
        val lemma: String? = null,
        @JsonProperty("templateId")
        val templateId: String? = null,
    )
