package com.lansavio.libraryreportsapi.v1.models

/** Kind of a web resources group. */
enum class WebResourceKind(val value: String)
