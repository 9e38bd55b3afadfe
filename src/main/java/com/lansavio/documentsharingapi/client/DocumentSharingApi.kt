/*
 * Each operation is a suspend function that takes one request DTO and returns its matching
 * response DTO, so callers must run it inside a coroutine or another suspend function.
 */
package com.lansavio.documentsharingapi.client

import com.lansavio.documentsharingapi.models.ConnectRequestDto
import com.lansavio.documentsharingapi.models.ConnectResponseDto
import com.lansavio.documentsharingapi.models.GetGroupReadingPlansRequestDto
import com.lansavio.documentsharingapi.models.GetGroupReadingPlansResponseDto

/**
 * Operations of the document sharing service.
 */
interface DocumentSharingApi {
    suspend fun getGroupReadingPlans(dto: GetGroupReadingPlansRequestDto): GetGroupReadingPlansResponseDto

    suspend fun connect(dto: ConnectRequestDto): ConnectResponseDto
}
