package com.lansavio.facility

/**
 * A service DTO that can tell whether another one carries equivalent data.
 */
interface ServiceDto {
    fun isEquivalentTo(other: ServiceDto?): Boolean
}
