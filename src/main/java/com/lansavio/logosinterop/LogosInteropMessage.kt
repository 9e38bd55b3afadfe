/*
 * One bridge message; its id pairs each request with its response or error.
 */
package com.lansavio.logosinterop

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class LogosInteropMessage(
    val id: String,
    val kind: LogosInteropKind,
    val name: String,
    var data: String? = null
)
