package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Heading of a report. */
data class HeadingSectionOutputDto @JsonCreator constructor(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("icon") val icon: ReportIconKind? = null,
    @JsonProperty("subtitles") val subtitles: List<ReferenceDto>? = null,
    @JsonProperty("descriptionRichText") val descriptionRichText: String? = null,
)
