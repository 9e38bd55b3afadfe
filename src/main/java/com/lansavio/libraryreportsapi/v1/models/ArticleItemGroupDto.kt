package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * IncrementalReportArticleItemGroup
 *
 * Return data for this report.
 *
 * @property title (Optional) Subsection title. (E.g. grouping or other contextual information.)
 * @property image (Optional) Static image to associate with this section.
 * @property resource (Optional) Explicit `ResourceInfo` object for the given section.
 * @property items List of articles, sorted by the specific report's rules.
 * @property next (Optional) Incremental cursor indicating where to resume and fetch more results.
 * @property total (Optional) Total number of items, including subsequent pages.
 */
public data class ArticleItemGroupDto @JsonCreator constructor(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("image") val image: ImageDto? = null,
    @JsonProperty("resource") val resource: ResourceInfoDto? = null,
    @JsonProperty("items") val items: List<ArticleItemDto>? = null,
    @JsonProperty("next") val next: String? = null,
    @JsonProperty("total") val total: Int? = null,
)
