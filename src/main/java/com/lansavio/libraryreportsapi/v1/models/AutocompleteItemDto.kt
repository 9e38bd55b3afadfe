package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * ReportsController_autocomplete200ApplicationJsonInnerInner
 *
 * Structure returned for each item in a set of autocomplete results. Results are shown in order, and
 * contain a title with up to two further additional data line items.
 *
 * @property reportKey Report key of the specified report item.
 * @property title Title or display name of the requested report.
 * @property icon Icon key representing the type of element returned by a specific item.
 * @property subtitles Up to two (2) localized display lines explaining the context of the given report
 * (e.g. author, language, Bible reference, location).
 * @property score Relative relevance of the autocompleted items, from `0.0` to `1.0` (inclusive).
 */
public data class AutocompleteItemDto @JsonCreator constructor(
    @JsonProperty("reportKey") val reportKey: ReportKeyDto,
    @JsonProperty("title") val title: String,
    @JsonProperty("icon") val icon: ReportIconKind,
    @JsonProperty("subtitles") val subtitles: List<String>,
    @JsonProperty("score") val score: Double,
)
