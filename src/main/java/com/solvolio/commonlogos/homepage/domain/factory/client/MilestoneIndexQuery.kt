package com.solvolio.commonlogos.homepage.domain.factory.client

/**
 * An optional data type and language, sent as the milestone index part of a catalog request.
 */
data class MilestoneIndexQuery(val dataType: String? = null, val language: String? = null)
