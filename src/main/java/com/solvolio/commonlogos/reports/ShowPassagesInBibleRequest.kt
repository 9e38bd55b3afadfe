/*
 * Bundles a section title, a token and the reference groups to show; all three are required and
 * non-null.
 */
package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.models.ReferenceGroupsDto
import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class ShowPassagesInBibleRequest(
    val sectionTitle: String,
    val token: String,
    val referenceGroups: ReferenceGroupsDto
)
