/*
 * Carries the notes screen's search text, active filters and collapsed group IDs as JSON.
 */
package com.solvolio.notes.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Kept through code shrinking because Jackson builds this class by reflection.
 */
@Keep
data class NotesScreenSettingsModel @JsonCreator constructor(
        @JsonProperty("searchQuery")
        var searchQuery: String = "",
        @JsonProperty("filtersList")
        var filtersList: MutableList<FilterItemModel> = mutableListOf(),
        @JsonProperty("collapsedGroups")
        var collapsedGroups: MutableList<Long>? = mutableListOf()
)
