/*
 * Keeps the notes UI state for each screen (filters, search text, collapsed groups) and a
 * navigation history indexed by level. The state is stored as JSON in private SharedPreferences
 * under keys of the form "<worksheetSectionId>_<screen type name>". setupScreenSettings loads one
 * section's entries and prunes entries for sections missing from the current workspace. The update
 * methods change only the in-memory map until saveScreenSettings writes it back. Moving to a
 * screen drops deeper levels together with their settings.
 */
package com.solvolio.notes.model

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.Keep
import com.lansavio.notesapi.v1.models.NoteFacetField
import com.lansavio.notesapi.v1.models.NoteFacetFilterDto
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorkspaceManager

class NotesScreenSettings {
    private var mapper = ObjectMapper()
    /**
     * Only screens that have had settings loaded or updated appear here, and settingsForScreen
     * returns null for any other screen.
     */
    private var settingsMap = mutableMapOf<NotesScreenType, NotesScreenSettingsModel>()
    /**
     * Keyed by getLevel(), so the history holds at most one screen per level and a new screen
     * replaces the old one at its level.
     */
    private var screenHistory = mutableMapOf<Int, NotesScreenType>()
    private val preferences: SharedPreferences =
        ApplicationUtility.getApplicationContext().getSharedPreferences("NotesToolWorksheetSectionSettings", Context.MODE_PRIVATE)

    init {
        // Unknown JSON properties are ignored, so stored settings that carry extra fields still
        // load.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

        mapper.addMixIn(NoteFacetFilterDto::class.java, NoteFacetFilterDtoMixIn::class.java)
        // Only fields are auto-detected, so settings are read and written through their fields
        // rather than through getters, setters or creators.
        mapper.setVisibility(
            mapper.serializationConfig.defaultVisibilityChecker
                .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withCreatorVisibility(JsonAutoDetect.Visibility.NONE)
        )
    }

    fun setupScreenSettings(worksheetSectionId: String) {
        val preferencesWithPrefix = preferences.all.filterKeys { it.startsWith("${worksheetSectionId}_") }
        preferencesWithPrefix.forEach {
            // The text after "<id>_" must match an enum name exactly, otherwise valueOf throws
            // IllegalArgumentException.
            val notesScreenType = NotesScreenType.valueOf(it.key.substring(worksheetSectionId.length + 1))
            val settingsModel = notesSettingsModel(it.value.toString())
            settingsMap[notesScreenType] = settingsModel
        }

        removeUnusedPreferences()
    }

    /**
     * Clears all in-memory history and settings, and deletes every stored key for this section.
     */
    fun resetSettings(worksheetSectionId: String) {
        screenHistory.clear()
        settingsMap.clear()
        val preferencesWithPrefix = preferences.all.filterKeys { it.startsWith("${worksheetSectionId}_") }
        preferencesWithPrefix.forEach {
            preferences.edit().remove(it.key).apply()
        }
    }

    fun setScreenHistory(screenHistoryString: String?) {
        // Entries already in the history are kept. For a non-blank string, a later name overwrites
        // an earlier one at the same level.
        if (screenHistoryString.isNullOrBlank()) {
            NotesScreenType.MAIN_CATEGORIES.run { screenHistory[getLevel()] = this }
        }
        else {
            screenHistoryString.split(",")
                .forEach { NotesScreenType.valueOf(it).run { screenHistory[getLevel()] = this } }
        }
    }

    fun saveScreenSettings(worksheetSectionId: String) {
        // Keys for screens no longer in the map are deleted first, so settings dropped in memory,
        // for example by updateScreenNavigationHistory, are also dropped from storage.
        val savedKeys = settingsMap.keys.map { "${worksheetSectionId}_$it" }
        preferences.all.keys
            .filter { it.startsWith("${worksheetSectionId}_") && it !in savedKeys }
            .forEach { preferences.edit().remove(it).apply() }
        settingsMap.forEach {
            preferences.edit()
                .putString("${worksheetSectionId}_${it.key}", notesScreenSettingsModelString(it.value))
                .apply()
        }
    }

    fun updateScreenNavigationHistory(notesScreen: NotesScreenType) {
        screenHistory[notesScreen.getLevel()] = notesScreen

        // clear levels above the new level and their settings.
        val newHistory = screenHistory.filterKeys { it > notesScreen.getLevel() }
        // Looping over the filtered copy lets entries be removed from screenHistory during the
        // loop. Example: levels {1:A, 2:B, 3:C}, then a move to X at level 1, leaves {1:X} and
        // drops the settings of B and C.
        newHistory.forEach {
            screenHistory.remove(it.key)
            settingsMap.remove(it.value)
        }
    }

    /**
     * Sorting by level lists screens from shallowest to deepest, which is the comma-separated form
     * setScreenHistory reads.
     */
    fun getScreenHistoryString(): String = screenHistory.toSortedMap().map{ it.value }.joinToString(",")

    /**
     * Returns the deepest screen, or null when the history is empty.
     */
    fun getCurrentScreen(): NotesScreenType? = screenHistory.maxByOrNull { it.key }?.value

    /**
     * Returns the nearest lower level that exists, not strictly the one below. With levels {0, 2},
     * a level-3 screen gets level 2 and a level-2 screen gets level 0.
     */
    fun getPreviousScreen(screen: NotesScreenType): NotesScreenType? =
        screenHistory.filter { it.key <= screen.getLevel() - 1 }.maxByOrNull { it.key }?.value

    fun settingsForScreen(screen: NotesScreenType): NotesScreenSettingsModel? = settingsMap[screen]

    fun updateFilterList(screen: NotesScreenType, filtersList: List<FilterItemModel>) {
        val settingsModel = settingsMap[screen] ?: NotesScreenSettingsModel()
        settingsModel.filtersList = filtersList.toMutableList()
        settingsMap[screen] = settingsModel
    }

    fun updateSearchText(screen: NotesScreenType, searchText: String) {
        val settingsModel = settingsMap[screen] ?: NotesScreenSettingsModel()
        // The model is put in the map only when the text changed, so an unchanged search on a
        // screen without settings adds no entry. An existing model is still updated in place.
        val didChange = settingsModel.searchQuery != searchText
        settingsModel.searchQuery = searchText
        if(didChange) {
            settingsMap[screen] = settingsModel
        }
    }

    fun updateCollapsedGroups(screen: NotesScreenType, groupIdList: List<Long>) {
        val settingsModel = settingsMap[screen] ?: NotesScreenSettingsModel()
        settingsModel.collapsedGroups = groupIdList.toMutableList()
        settingsMap[screen] = settingsModel
    }

    private fun notesScreenSettingsModelString(settingsModel: NotesScreenSettingsModel): String {
        return mapper.writeValueAsString(settingsModel)
    }

    @Keep
    private class NoteFacetFilterDtoMixIn @JsonCreator constructor(
        @JsonProperty("field")
        val field: NoteFacetField,
        @JsonProperty("value")
        val value: String,
        @JsonProperty("values")
        val values: List<String>
    )

    private fun notesSettingsModel(notesSettingsJsonString: String): NotesScreenSettingsModel {
        return mapper.readValue(notesSettingsJsonString, object: TypeReference<NotesScreenSettingsModel>() {})
    }

    /**
     * Treats the text before the first "_" as a section id. Any stored key whose id is not a
     * section of the current workspace is removed.
     */
    private fun removeUnusedPreferences() {
        val workspaceResourceIds = WorkspaceManager.getCurrentWorkspace()
            .worksheets
            .map { it.sections }
            .flatten()
            .mapTo(mutableSetOf()) { section -> section.id }

        val preferencesMap = preferences.all

        preferencesMap
            .filter { (key, _) ->
                val resourceId = key.split("_")[0]

                !workspaceResourceIds.contains(resourceId)
            }
            .forEach { (key, _) -> preferences.edit().remove(key).apply() }
    }

    companion object
}
