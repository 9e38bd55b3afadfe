/*
 * Pairs an optional value of type T with an optional ServiceError.
 */
package com.solvolio.commonlogos.reports

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class ServiceResult<T>(
    val value: T? = null,
    val error: ServiceError? = null
)
