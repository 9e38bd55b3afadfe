package com.lansavio.libraryreportsapi.v1.models

/** Kind of a command. */
enum class CommandKind(val value: String)
