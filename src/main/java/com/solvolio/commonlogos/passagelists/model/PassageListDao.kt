/*
 * Calls the passage lists web client and mirrors lists into the document manager. Fetching all
 * lists enters any list the manager has no info for. Creating a list enters it under the id the
 * service returns, and renaming enters it again with the new title. Adding and removing items only
 * call the service. When the document manager is null, the mirroring step is skipped and the
 * service calls still happen.
 */
package com.solvolio.commonlogos.passagelists.model

import com.lansavio.passagelistsapi.client.PassageListsApi
import com.lansavio.passagelistsapi.client.PassageListsApiClient
import com.lansavio.passagelistsapi.models.AddPassageListItemsRequestDto
import com.lansavio.passagelistsapi.models.CreatePassageListRequestDto
import com.lansavio.passagelistsapi.models.CreatePassageListResponseDto
import com.lansavio.passagelistsapi.models.GetPassageListRequestDto
import com.lansavio.passagelistsapi.models.GetPassageListsRequestDto
import com.lansavio.passagelistsapi.models.GetPassageListsResponseDto
import com.lansavio.passagelistsapi.models.PassageListDto
import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.PassageListItemsGroupDto
import com.lansavio.passagelistsapi.models.RemovePassageListItemsRequestDto
import com.lansavio.passagelistsapi.models.SortOrder
import com.lansavio.passagelistsapi.models.UpdatePassageListRequestDto
import com.solvolio.commonlogos.CommonLogosServices

/**
 * The user's passage lists, kept by the passage lists service; each one is also entered as a "PassageList"
 * document with the document manager, under the service's id.
 */
class PassageListDao {
    private val api: PassageListsApi = PassageListsApiClient()

    /**
     * Each list without document info is entered with its title, or with an empty title when the
     * service sends none. The response is returned unchanged.
     */
    suspend fun getPassageLists(): GetPassageListsResponseDto = api.getPassageLists(GetPassageListsRequestDto())
        .also { response -> response.passageLists?.filter { CommonLogosServices.getDocumentManager()?.getDocumentInfo(it.id) == null }
            ?.forEach { enterDocument(it.id, it.title ?: "") } } // lists made elsewhere or before this install

    suspend fun getPassageList(id: String, sortOrder: SortOrder): PassageListDto? =
        api.getPassageList(GetPassageListRequestDto(id, sortOrder)).passageList

    suspend fun createPassageList(title: String, resourceIds: List<String>, groups: List<PassageListItemsGroupDto>): CreatePassageListResponseDto {
        val response = api.createPassageList(CreatePassageListRequestDto(title, resourceIds, groups))
        // The service's title wins and the requested title fills in when it is missing. No
        // document is entered when the response holds no list.
        response.passageList?.let { enterDocument(it.id, it.title ?: title) }
        return response
    }

    suspend fun addPassageListItems(id: String, items: List<PassageListItemDto>) {
        api.addPassageListItems(AddPassageListItemsRequestDto(id, items))
    }

    suspend fun removePassageListItems(id: String, items: List<PassageListItemDto>) {
        api.removePassageListItems(RemovePassageListItemsRequestDto(id, items))
    }

    suspend fun updatePassageListTitle(id: String, title: String) {
        api.updatePassageList(UpdatePassageListRequestDto(id, title))
        // This runs only after the update call returns, so if that call throws, the document keeps
        // its old title.
        enterDocument(id, title)
    }

    private fun enterDocument(id: String, title: String) {
        CommonLogosServices.getDocumentManager()?.let { manager ->
            manager.addServiceDocument(id, manager.getDocumentKind("PassageList"), title)
        }
    }
}
