package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonProperty

/** Preconfigured report template; All returns every section choice. */
enum class ReportTemplate(val value: String) {
    @JsonProperty("All")
    ALL("All"),
    @JsonProperty("Factbook")
    FACTBOOK("Factbook");
}
