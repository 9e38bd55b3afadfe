package com.lansavio.libraryreportsapi.v1.models

/** Kind of a resource list. */
enum class ResourceListKind(val value: String)
