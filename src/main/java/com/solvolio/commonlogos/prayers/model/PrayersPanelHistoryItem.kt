/*
 * Keeps a navigation history entry for the prayers reading panel, holding the
 * PrayersFeatureArguments needed to reopen it. An entry is built either directly from arguments or
 * from a saved ParametersDictionary that PrayersAppCommand loads. saveToParametersDictionaryCore
 * writes that same command's output back along with the panel kind, so saving and loading
 * round-trip through one format. The companion LOADER is keyed by the same string that getName
 * returns, which ties saved entries to this loader.
 */
package com.solvolio.commonlogos.prayers.model

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.prayers.view.PrayersFeatureArguments
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoader
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.navigation.PrayersAppCommand
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ContextUtility

class PrayersPanelHistoryItem: ReadingPanelHistoryItem {
    private val panelKind: ReadingPanelKind = ReadingPanelKind.PRAYERS
    /**
     * Set by both constructors; the dictionary constructor derives it through PrayersAppCommand
     * after the superclass constructor has run on the same parameters.
     */
    private var prayersFeatureArguments: PrayersFeatureArguments

    constructor(historyTitle: String,
                worksheetSectionId: String,
                navigationId: Int,
                navigationSource: NavigationSource,
                prayersFeatureArguments: PrayersFeatureArguments) : super(historyTitle, worksheetSectionId, navigationId, navigationSource) {
        this.prayersFeatureArguments = prayersFeatureArguments
    }

    constructor(params: ParametersDictionary) : super(params) {
        val prayersAppCommand = PrayersAppCommand()
        prayersAppCommand.load(params)
        prayersFeatureArguments = prayersAppCommand.toPrayersFeatureArguments()
    }

    /**
     * Navigation needs a target screen, so a null or empty screen returns false.
     */
    override fun canNavigate(): Boolean {
        val screen = prayersFeatureArguments.screen
        return !(screen == null || screen.isEmpty())
    }

    override fun getReadingFeatureArguments(): ReadingFeatureArguments {
        return ReadingFeatureArguments(panelKind, prayersFeatureArguments, worksheetSectionId)
    }

    /**
     * Throws if no context is given. The prayers icon is tinted with the theme's
     * historyItemIconTintColor using MODULATE blending, and a missing drawable returns null.
     */
    override fun getIcon(themedContext: Context?): Drawable? {
        val res = themedContext!!.resources
        val drawable = ResourcesCompat.getDrawable(res, R.drawable.ic_menu_prayers, null)
        drawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            ContextUtility.obtainStyledColorAttribute(themedContext, R.attr.historyItemIconTintColor),
            BlendModeCompat.MODULATE)
        return drawable
    }

    /**
     * The PanelKind entry is written after the command's entries, so it replaces any PanelKind key
     * the command may have added.
     */
    override fun saveToParametersDictionaryCore(dictionary: ParametersDictionary) {
        super.saveToParametersDictionaryCore(dictionary)

        dictionary.putAll(PrayersAppCommand(prayersFeatureArguments).save())
        dictionary.put(
            "PanelKind",
            panelKind.name
        )
    }

    companion object {
        @JvmStatic
        val LOADER: ReadingPanelHistoryItemLoader = object : ReadingPanelHistoryItemLoader("PrayersPanelHistoryItem") {
            override fun load(params: ParametersDictionary?): ReadingPanelHistoryItem {
                // Without saved parameters, fall back to a dictionary holding only the panel kind
                return if (params != null) PrayersPanelHistoryItem(params)
                else PrayersPanelHistoryItem(
                    ParametersDictionary(
                        "PanelKind",
                        ReadingPanelKind.PRAYERS.name
                    )
                )
            }
        }
    }

    /**
     * Must match the name given to LOADER, or saved entries would not find their loader.
     */
    override fun getName(): String {
        return "PrayersPanelHistoryItem"
    }
}
