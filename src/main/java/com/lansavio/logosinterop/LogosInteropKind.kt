package com.lansavio.logosinterop

import com.solvolio.utility.KeepForProguard

/**
 * What a LogosInteropMessage carries; each kind maps to its own window.logos handler.
 */
@KeepForProguard
enum class LogosInteropKind {
    EVENT,
    REQUEST,
    RESPONSE,
    ERROR
}
