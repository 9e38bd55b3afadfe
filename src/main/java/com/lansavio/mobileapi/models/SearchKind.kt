package com.lansavio.mobileapi.models

/**
 * BIBLE for Bible resources, BASIC for all others.
 */
enum class SearchKind {
    BIBLE,
    BASIC
}
