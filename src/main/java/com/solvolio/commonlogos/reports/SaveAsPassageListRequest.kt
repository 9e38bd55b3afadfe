package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.models.ReferenceGroupsDto
import com.solvolio.utility.KeepForProguard

/**
 * Describes the data model used for handling Save As Passage List requests.
 */
@KeepForProguard
data class SaveAsPassageListRequest(
    val sectionTitle: String,
    val referenceGroups: ReferenceGroupsDto,
)
