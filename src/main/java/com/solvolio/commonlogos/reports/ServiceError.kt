/*
 * Holds an optional error code and message, both defaulting to null.
 */
package com.solvolio.commonlogos.reports

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class ServiceError(
    val code: String? = null,
    val message: String? = null
)
