package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Node of the topic hierarchy. */
data class HierarchyNodeDto @JsonCreator constructor(
    /** Node ID, as used in parentIds and hierarchy paths. */
    @JsonProperty("id")
    val id: Int? = null,
)
