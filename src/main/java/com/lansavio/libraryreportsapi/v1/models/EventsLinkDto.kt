/*
 * Holds one link entry that Jackson reads from or writes to JSON, binding each JSON key to the
 * property of the same name.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every property is nullable and defaults to null, so a missing key yields null instead of failing
 * creation.
 */
data class EventsLinkDto @JsonCreator constructor(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("subtitle") val subtitle: String? = null,
    @JsonProperty("reference") val reference: String? = null,
    @JsonProperty("passagesRichText") val passagesRichText: String? = null,
    @JsonProperty("indent") val indent: Int? = null,
    @JsonProperty("isKey") val isKey: Boolean? = null,
)
