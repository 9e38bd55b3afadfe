package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonProperty

/** Icon key for a report item; the lowercased value names drawable ic_autocomplete_<value>. */
enum class ReportIconKind(val value: String) {
    @JsonProperty("Search")
    SEARCH("Search");
}
