package com.lansavio.logosinterop

import com.solvolio.utility.KeepForProguard

/**
 * Status of a LogosInteropErrorData; NONE is the default.
 */
@KeepForProguard
enum class LogosInteropErrorStatus {
    NONE
}
