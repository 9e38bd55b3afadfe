package com.lansavio.libraryreportsapi.v1.models

/** Kind of link of a recommended reading item. */
enum class RecommendedReadingLinkKind(val value: String)
