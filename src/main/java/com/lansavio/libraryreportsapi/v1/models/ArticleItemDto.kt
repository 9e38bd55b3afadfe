package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * IncrementalReportArticleItem
 *
 * @property articleLink Normalized URL identifying the article's web location.
 * @property author Full name of the Article author (not including ending punctuation).
 */
public data class ArticleItemDto @JsonCreator constructor(
    @JsonProperty("articleLink") val articleLink: LinkDto? = null,
    @JsonProperty("author") val author: String? = null,
)
