/*
 * Holds a nullable list of LibApiRecord values as one value.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class PrioritizedResourcesResponse (
    val records: List<LibApiRecord>?
)
