package com.solvolio.digitallibrary

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The library catalog feed (GET <libraryCatalogApiV2>/records?since=<token>): the records changed since a token.
 */
@Keep
data class LibraryCatalogFeed @JsonCreator constructor(
    @JsonProperty("token") val token: Long,
    @JsonProperty("records") val records: List<LibraryCatalogFeedRecord>?
)

/**
 * One resource of the user's library as the feed tells it; only resourceId is needed for a deleted one.
 */
@Keep
data class LibraryCatalogFeedRecord @JsonCreator constructor(
    @JsonProperty("resourceId") val resourceId: String,
    @JsonProperty("version") val version: String?,
    @JsonProperty("type") val type: String?,
    @JsonProperty("title") val title: String?,
    @JsonProperty("abbreviatedTitle") val abbreviatedTitle: String?,
    @JsonProperty("authors") val authors: List<String>?,
    @JsonProperty("publishers") val publishers: List<String>?,
    @JsonProperty("languages") val languages: List<String>?,
    @JsonProperty("series") val series: String?,
    @JsonProperty("subjects") val subjects: List<String>?,
    @JsonProperty("traits") val traits: List<String>?,
    @JsonProperty("publicationDate") val publicationDate: String?,
    @JsonProperty("electronicPublicationDate") val electronicPublicationDate: String?,
    @JsonProperty("supportedPlatforms") val supportedPlatforms: List<String>?,
    @JsonProperty("referenceSupersets") val referenceSupersets: List<String>?,
    @JsonProperty("milestoneDataTypes") val milestoneDataTypes: List<String>?,
    @JsonProperty("addedUtc") val addedUtc: Long?,
    @JsonProperty("lastUpdatedUtc") val lastUpdatedUtc: Long?,
    @JsonProperty("userRating") val userRating: Int?,
    @JsonProperty("userTags") val userTags: List<String>?,
    @JsonProperty("deleted") val deleted: Boolean?
)
