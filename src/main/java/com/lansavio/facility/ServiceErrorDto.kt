/*
 * Error record with code, message, details and an optional nested inner error, which forms a
 * chain.
 */
package com.lansavio.facility

data class ServiceErrorDto (
    val code: String? = null,
    val message: String? = null,
    val details: String? = null,
    val innerError: ServiceErrorDto? = null
)
