/*
 * Wraps the document sharing API client for Group Readings. One call fetches a page of shared
 * reading plans using a search filter, a sort order and the device's language tag. The other call
 * joins a plan by its document id and turns a service exception into false.
 */
package com.solvolio.commonlogos.library.groupreadings.model

import android.util.Log
import com.lansavio.documentsharingapi.client.DocumentSharingApiClient
import com.lansavio.documentsharingapi.client.DocumentSharingApiException
import com.lansavio.documentsharingapi.models.ConnectRequestDto
import com.lansavio.documentsharingapi.models.GetGroupReadingPlansRequestDto
import com.lansavio.documentsharingapi.models.GetGroupReadingPlansResponseDto
import com.lansavio.documentsharingapi.models.SortDirection
import com.lansavio.documentsharingapi.models.SortOrder
import java.util.Locale

/**
 * The group reading plans shared with the user, through the document sharing service.
 */
class DocumentSharingDao {
    /**
     * A single client is created per DAO and reused by both calls.
     */
    private val client = DocumentSharingApiClient()

    /**
     * Titles sort A to Z; dates and download counts newest/highest first.
     */
    suspend fun getGroupReadingPlans(searchQuery: String, sortOrder: SortOrder, rowOffset: Int, rowLimit: Int): GetGroupReadingPlansResponseDto {
        // Nothing is caught here, so exceptions from the client reach the caller. culture is the
        // default locale's BCP 47 tag, for example "en-US".
        return client.getGroupReadingPlans(
            GetGroupReadingPlansRequestDto(
                offset = rowOffset,
                limit = rowLimit,
                sortOrder = sortOrder,
                sortDirection = if (sortOrder == SortOrder.TITLE) SortDirection.ASCENDING else SortDirection.DESCENDING,
                filter = searchQuery,
                culture = Locale.getDefault().toLanguageTag(),
                showDownloaded = true
            )
        )
    }

    /**
     * Joins the plan; false when the service refuses.
     */
    suspend fun connect(documentId: String): Boolean {
        // Only DocumentSharingApiException is caught and logged as a warning with the document id;
        // any other exception still propagates.
        return try {
            client.connect(ConnectRequestDto(documentId))
            true
        } catch (e: DocumentSharingApiException) {
            Log.w("DocumentSharingDao", "Unable to connect to $documentId", e)
            false
        }
    }
}
