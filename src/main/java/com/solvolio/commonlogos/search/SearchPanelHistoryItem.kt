/*
 * Records a search panel in reading-panel history and restores it. An item is built either from
 * live SearchSettings or from a saved ParametersDictionary, which SearchAppCommand parses back
 * into settings. saveToParametersDictionaryCore writes the same command fields plus the panel
 * kind. LOADER is keyed by NAME, the value getName returns, so a saved item can be matched to its
 * loader. getReadingFeatureArguments hands the settings back to reopen the panel.
 */
package com.solvolio.commonlogos.search

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoader
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.digitallibrary.search.SearchSettings
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ContextUtility

class SearchPanelHistoryItem : ReadingPanelHistoryItem {

    private val panelKind = ReadingPanelKind.SEARCH
    /**
     * Each constructor assigns this, after its super call.
     */
    private lateinit var searchSettings: SearchSettings

    constructor(historyTitle: String, worksheetSectionId: String, navigationId: Int, navigationSource: NavigationSource, searchSettings: SearchSettings)
        : super(historyTitle, worksheetSectionId, navigationId, navigationSource) {
        this.searchSettings = searchSettings;
    }

    /**
     * Restores settings from the keys that saveToParametersDictionaryCore wrote through
     * SearchAppCommand.save.
     */
    constructor(params: ParametersDictionary) : super(params) {
        val com = SearchAppCommand()
        com.load(params)
        this.searchSettings = com.toSearchSettings()
    }

    override fun canNavigate(): Boolean {
        // An item without a search query is not navigable.
        return !searchSettings.searchQuery.isNullOrEmpty()
    }

    override fun getReadingFeatureArguments(): ReadingFeatureArguments {
        return ReadingFeatureArguments(panelKind, searchSettings, worksheetSectionId)
    }

    override fun getIcon(themedContext: Context?): Drawable? {
        // themedContext must not be null. The icon is tinted with the theme's
        // historyItemIconTintColor in MODULATE mode, which multiplies the drawable's colors by the
        // tint.
        return ResourcesCompat.getDrawable(themedContext!!.resources, R.drawable.ic_menu_search, null)?.also {
            it.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextUtility.obtainStyledColorAttribute(themedContext, R.attr.historyItemIconTintColor), BlendModeCompat.MODULATE
            )
        }
    }

    override fun saveToParametersDictionaryCore(dictionary: ParametersDictionary) {
        // Base fields are written first, then the command's entries and the panel kind are merged
        // in, so putAll overwrites any base key with the same name.
        super.saveToParametersDictionaryCore(dictionary)

        val command = SearchAppCommand(searchSettings)
        dictionary.putAll(command.save())
        dictionary.put("PanelKind", panelKind.name)
    }

    override fun getName(): String {
        return NAME
    }

    companion object {
        private const val NAME: String = "SearchPanelHistoryItem"

        @JvmStatic
        val LOADER: ReadingPanelHistoryItemLoader = object : ReadingPanelHistoryItemLoader(NAME) {
            override fun load(params: ParametersDictionary?): ReadingPanelHistoryItem {
                // A null dictionary still yields an item, built from a dictionary holding only the
                // SEARCH panel kind.
                return params?.let { SearchPanelHistoryItem(it) } ?: SearchPanelHistoryItem(ParametersDictionary("PanelKind", ReadingPanelKind.SEARCH.name))
            }
        }
    }
}
