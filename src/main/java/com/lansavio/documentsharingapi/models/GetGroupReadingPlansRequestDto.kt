/*
 * Holds optional paging, sort, filter, culture and download-flag inputs for requesting group
 * reading plans; each defaults to null.
 */
package com.lansavio.documentsharingapi.models

data class GetGroupReadingPlansRequestDto(
    val offset: Int? = null,
    val limit: Int? = null,
    val sortOrder: SortOrder? = null,
    val sortDirection: SortDirection? = null,
    val filter: String? = null,
    val culture: String? = null,
    val showDownloaded: Boolean? = null
)
