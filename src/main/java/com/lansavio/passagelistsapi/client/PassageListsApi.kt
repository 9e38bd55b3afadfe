/*
 * Declares eight passage list operations, each taking one request DTO and returning its matching
 * response DTO. All are suspend functions, so they must be called from a coroutine or from another
 * suspend function.
 */
package com.lansavio.passagelistsapi.client

import com.lansavio.passagelistsapi.models.AddPassageListItemsRequestDto
import com.lansavio.passagelistsapi.models.AddPassageListItemsResponseDto
import com.lansavio.passagelistsapi.models.CreatePassageListRequestDto
import com.lansavio.passagelistsapi.models.CreatePassageListResponseDto
import com.lansavio.passagelistsapi.models.DeletePassageListRequestDto
import com.lansavio.passagelistsapi.models.DeletePassageListResponseDto
import com.lansavio.passagelistsapi.models.GenerateUniquePassageListTitleRequestDto
import com.lansavio.passagelistsapi.models.GenerateUniquePassageListTitleResponseDto
import com.lansavio.passagelistsapi.models.GetPassageListRequestDto
import com.lansavio.passagelistsapi.models.GetPassageListResponseDto
import com.lansavio.passagelistsapi.models.GetPassageListsRequestDto
import com.lansavio.passagelistsapi.models.GetPassageListsResponseDto
import com.lansavio.passagelistsapi.models.RemovePassageListItemsRequestDto
import com.lansavio.passagelistsapi.models.RemovePassageListItemsResponseDto
import com.lansavio.passagelistsapi.models.UpdatePassageListRequestDto
import com.lansavio.passagelistsapi.models.UpdatePassageListResponseDto

/**
 * Operations of the passage lists service.
 */
interface PassageListsApi {
    /**
     * Its request has no field that selects lists, so a default-constructed instance can be
     * passed.
     */
    suspend fun getPassageLists(dto: GetPassageListsRequestDto): GetPassageListsResponseDto

    /**
     * sortOrder may be left null. SortOrder offers NONE and REFERENCE.
     */
    suspend fun getPassageList(dto: GetPassageListRequestDto): GetPassageListResponseDto

    /**
     * Items are PassageListItemDto values identified only by their reference string.
     */
    suspend fun addPassageListItems(dto: AddPassageListItemsRequestDto): AddPassageListItemsResponseDto

    /**
     * Items go inside groups, and each group is a PassageListItemsGroupDto with an optional title.
     */
    suspend fun createPassageList(dto: CreatePassageListRequestDto): CreatePassageListResponseDto

    suspend fun deletePassageList(dto: DeletePassageListRequestDto): DeletePassageListResponseDto

    /**
     * Send a starting title. The title in the reply may be null.
     */
    suspend fun generateUniquePassageListTitle(dto: GenerateUniquePassageListTitleRequestDto): GenerateUniquePassageListTitleResponseDto

    suspend fun removePassageListItems(dto: RemovePassageListItemsRequestDto): RemovePassageListItemsResponseDto

    /**
     * This request holds no items, so passages change through addPassageListItems and
     * removePassageListItems.
     */
    suspend fun updatePassageList(dto: UpdatePassageListRequestDto): UpdatePassageListResponseDto
}
