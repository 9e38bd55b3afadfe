package com.lansavio.logosinterop

import com.solvolio.utility.KeepForProguard

/**
 * A response from the script side: a code, and either data or an error message.
 */
@KeepForProguard
data class LogosResponse<T>(
    val code: Int,
    val data: T? = null,
    val error: String? = null
)
