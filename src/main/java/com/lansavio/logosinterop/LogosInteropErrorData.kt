/*
 * Error details: a name, a message and a status defaulting to NONE.
 */
package com.lansavio.logosinterop

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class LogosInteropErrorData(
    val name: String,
    val message: String,
    val status: LogosInteropErrorStatus = LogosInteropErrorStatus.NONE
)
