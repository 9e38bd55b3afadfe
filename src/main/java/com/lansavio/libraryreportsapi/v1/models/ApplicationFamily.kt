package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonProperty

/** Application family a report is generated for. */
enum class ApplicationFamily(val value: String) {
    @JsonProperty("Logos")
    LOGOS("Logos"),
    @JsonProperty("Verbum")
    VERBUM("Verbum");
}
