/*
 * Builds media-item queries for the visual-copy HTTP client and forwards them, along with image
 * render and share calls. Each query method fills a GetMediaItemsRequestDto with the device
 * language, a page limit, an offset and a purpose list. It then passes the request through the
 * internal getMediaItems to the one shared client. getMediaItemSet reduces a fetched set to one
 * item per layout. A null reply from the client is passed back to the caller as null.
 */
package com.solvolio.commonlogos.visualcopy.model

import com.lansavio.visualcopyapi.v1.client.HttpClientVisualCopy
import com.lansavio.visualcopyapi.v1.models.GetMediaItemsRequestDto
import com.lansavio.visualcopyapi.v1.models.GetMediaItemsResponseDto
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.lansavio.visualcopyapi.v1.models.RenderImageRequestDto
import com.lansavio.visualcopyapi.v1.models.ShareDetailsDto
import com.lansavio.visualcopyapi.v1.models.ShareRequestDto
import com.lansavio.visualcopyapi.v1.models.SmartMediaFieldValueDto
import com.solvolio.architecture.CoroutineScopeBase

import java.util.Locale

class MediaItemDao : CoroutineScopeBase() {

    /**
     * The purpose lists are built once and shared by every request, rather than being rebuilt on
     * each call.
     */
    companion object {
        private val purposesReference = listOf("reference")
        private val purposesQuote = listOf("quote")
        private val purposesReferenceAndQuote = listOf("reference", "quote")
    }

    /**
     * One client per Dao instance serves the searches, the renders and the shares.
     */
    val client = HttpClientVisualCopy()

    /**
     * This is the broad query, with both purposes and no reference or text filter; with the limit
     * fixed at 50, callers page by passing offsets such as 0, 50 and 100.
     */
    suspend fun getMediaItems(offset: Int): GetMediaItemsResponseDto? {
        val request = GetMediaItemsRequestDto(
            language = getLanguage(),
            limit = 50,
            offset = offset,
            purposes = purposesReferenceAndQuote
        )
        return getMediaItems(request)
    }

    /**
     * This is the only query that lets the caller set the limit and the rendering, and its
     * includeGeneric defaults to false, whereas the selected-Bible-text query turns it on.
     */
    suspend fun getMediaItemsForBibleReference(
        offset: Int,
        resourceId: String?,
        serializedDataTypeReference: String?,
        limit: Int = 50,
        includeGeneric: Boolean = false,
        rendering: String? = null
    ): GetMediaItemsResponseDto? {
        val request = GetMediaItemsRequestDto(
            language = getLanguage(),
            limit = limit,
            offset = offset,
            resourceId = resourceId,
            reference = serializedDataTypeReference,
            includeGeneric = includeGeneric,
            purposes = purposesReference,
            rendering = rendering
        )
        return getMediaItems(request)
    }

    /**
     * The topic goes into the free-text query field and is paired with the quote purpose.
     */
    suspend fun getMediaItemsForTopic(offset: Int, topic: String?): GetMediaItemsResponseDto? {
        val request = GetMediaItemsRequestDto(
            language = getLanguage(),
            limit = 50,
            offset = offset,
            query = topic,
            includeGeneric = true,
            purposes = purposesQuote
        )
        return getMediaItems(request)
    }

    /**
     * It uses the same filters as getMediaItemsForBibleReference with its defaults, except that
     * includeGeneric is true.
     */
    suspend fun getMediaItemsForSelectedTextFromBible(
        offset: Int,
        resourceId: String?,
        serializedDataTypeReference: String?
    ): GetMediaItemsResponseDto? {
        val request = GetMediaItemsRequestDto(
            language = getLanguage(),
            limit = 50,
            offset = offset,
            resourceId = resourceId,
            reference = serializedDataTypeReference,
            includeGeneric = true,
            purposes = purposesReference
        )
        return getMediaItems(request)
    }

    /**
     * Non-Bible text sends no reference, so only the resource id and the quote purpose narrow the
     * search.
     */
    suspend fun getMediaItemsForSelectedTextFromOther(
        offset: Int,
        resourceId: String?
    ): GetMediaItemsResponseDto? {
        val request = GetMediaItemsRequestDto(
            language = getLanguage(),
            limit = 50,
            offset = offset,
            resourceId = resourceId,
            includeGeneric = true,
            purposes = purposesQuote
        )
        return getMediaItems(request)
    }

    /**
     * Only the first page, up to 50 items from offset 0, is fetched, so any further members of the
     * set are never seen.
     */
    suspend fun getMediaItemSet(setId: String?): List<MediaItemDto>? {
        val request = GetMediaItemsRequestDto(
            language = getLanguage(),
            limit = 50,
            offset = 0,
            mediaSetId = setId,
            layout = "fullscreen,widescreen,square"
        )
        // compareBy puts null widths first and distinctBy keeps the first item of each layout, so
        // square items whose widths are 1080 and 540 leave the 540 one.
        val response = getMediaItems(request)
        // Sorted by layout, then by the width of the last format; one item is kept per layout
        return response?.items?.sortedWith(
            compareBy(
                { it.layout },
                { it.formats?.lastOrNull()?.file?.width }
            )
        )?.distinctBy { it.layout }
    }

    /**
     * The language is read on every request, so a locale change takes effect on the next call; it
     * is only the language code, such as "en", with no region.
     */
    private fun getLanguage(): String {
        return Locale.getDefault().language
    }

    /**
     * Every query goes through this one point to the client.
     */
    internal suspend fun getMediaItems(request: GetMediaItemsRequestDto): GetMediaItemsResponseDto? {
        return client.getMediaItems(request)
    }

    suspend fun renderImage(
        mediaId: String,
        width: Int,
        height: Int,
        fields: List<SmartMediaFieldValueDto>?
    ): ByteArray? {
        val request = RenderImageRequestDto(
            desiredWidth = width,
            desiredHeight = height,
            items = fields
        )
        return client.renderImage(mediaId, request)
    }

    /**
     * The media id is passed both as the call argument and inside the body; the result is null
     * when the client returns no response.
     */
    suspend fun shareImage(
        mediaId: String,
        resourceId: String?,
        reference: String?,
        fieldValues: List<SmartMediaFieldValueDto>?
    ): String? {
        val request = ShareRequestDto(
            details = ShareDetailsDto(
                resourceId = resourceId,
                reference = reference
            ),
            items = fieldValues,
            id = mediaId
        )
        return client.shareImage(mediaId, request)?.url
    }

}
