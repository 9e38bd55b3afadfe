package com.lansavio.biblecomparisonapi.v1.models

/** Text flow direction of a compared resource. */
enum class FlowDirectionKind(val value: String)
