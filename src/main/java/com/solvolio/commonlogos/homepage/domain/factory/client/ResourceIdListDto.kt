package com.solvolio.commonlogos.homepage.domain.factory.client

/**
 * Data Transfer Object (DTO) for a list of Resource IDs.
 *
 * @param resourceIds The list of Resource IDs.
 */
data class ResourceIdListDto(
        val resourceIds: List<String>
)
