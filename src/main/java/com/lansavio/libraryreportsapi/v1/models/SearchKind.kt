package com.lansavio.libraryreportsapi.v1.models

/** Kind of a search. */
enum class SearchKind(val value: String)
