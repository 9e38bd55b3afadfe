/*
 * Bundles a nullable filter, limit, milestone query, settings and total flag.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

data class PrioritizedResourcesRequest(
    val filter: Filter?,
    val limit: Int?,
    val milestoneIndexQuery: MilestoneIndexQuery?,
    val settings: Settings?,
    val totalField: Boolean?
)
