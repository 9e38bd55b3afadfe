package com.lansavio.passagelistsapi.client

/**
 * The envelope the bridge wraps every successful result in.
 */
data class ValueResponse<T>(
    val value: T
)
