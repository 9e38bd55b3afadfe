/*
 * A reading-panel history entry for a reading plan document that keeps its
 * ReadingPlanFeatureArguments and converts to and from a ParametersDictionary. An item is built
 * either directly from a title, worksheet section id, navigation data and arguments, or from saved
 * parameters that ReadingPlanAppCommand turns back into arguments. Saving runs the same conversion
 * in reverse and adds the panel kind. The companion LOADER, registered under NAME, rebuilds items
 * from saved parameters, and navigation is allowed only when the arguments name a screen.
 */
package com.solvolio.commonlogos.readingplan.model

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
import com.solvolio.commonlogos.readingplan.view.ReadingPlanFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ContextUtility

class ReadingPlanPanelHistoryItem : ReadingPanelHistoryItem {

    private val panelKind = ReadingPanelKind.READING_PLAN_DOCUMENT
    /**
     * Assigned in both constructors.
     */
    private lateinit var readingPlanFeatureArguments: ReadingPlanFeatureArguments

    constructor(
        historyTitle: String, worksheetSectionId: String,
        navigationId: Int, navigationSource: NavigationSource,
        readingPlanFeatureArguments: ReadingPlanFeatureArguments
    ) : super(
        historyTitle, worksheetSectionId,
        navigationId, navigationSource
    ) {
        this.readingPlanFeatureArguments = readingPlanFeatureArguments
    }

    /**
     * Mirrors saveToParametersDictionaryCore by loading the same ReadingPlanAppCommand and
     * converting it back to feature arguments.
     */
    constructor(parameters: ParametersDictionary) : super(parameters) {
        val readingPlanAppCommand = ReadingPlanAppCommand()
        readingPlanAppCommand.load(parameters)
        readingPlanFeatureArguments = readingPlanAppCommand.toReadingPlanFeatureArguments()
    }

    override fun saveToParametersDictionaryCore(parameters: ParametersDictionary) {
        super.saveToParametersDictionaryCore(parameters)
        // Wraps the arguments in a command so they are saved in the command's own parameter form.
        val readingPlanAppCommand = ReadingPlanAppCommand(readingPlanFeatureArguments)
        parameters.putAll(readingPlanAppCommand.save())
        parameters.put(PANEL_KIND_KEY, panelKind.name)
    }

    override fun getIcon(themedContext: Context?): Drawable? {
        val drawable =
            ResourcesCompat.getDrawable(themedContext!!.resources, R.drawable.ic_menu_reading_plan, null)
        // Tints the icon with the theme's historyItemIconTintColor in MODULATE mode, and skips
        // tinting when the drawable cannot be loaded.
        drawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            ContextUtility.obtainStyledColorAttribute(themedContext, R.attr.historyItemIconTintColor),
            BlendModeCompat.MODULATE
        )
        return drawable
    }

    override fun canNavigate(): Boolean {
        val screen = readingPlanFeatureArguments.screen
        // A null screen or a screen of "" returns false.
        return !screen.isNullOrEmpty()
    }

    override fun getName() = NAME

    override fun getReadingFeatureArguments() =
        ReadingFeatureArguments(panelKind, readingPlanFeatureArguments, worksheetSectionId)

    companion object {
        private const val NAME = "ReadingPlanPanelHistoryItem"
        private const val PANEL_KIND_KEY = "PanelKind"

        @JvmStatic
        val LOADER: ReadingPanelHistoryItemLoader = object : ReadingPanelHistoryItemLoader(NAME) {
            override fun load(parameters: ParametersDictionary?): ReadingPanelHistoryItem {
                // With null parameters, it builds the item from a dictionary holding only the
                // panel kind, so loading still goes through the parameters constructor.
                return if (parameters != null) ReadingPlanPanelHistoryItem(parameters) else ReadingPlanPanelHistoryItem(
                    ParametersDictionary(PANEL_KIND_KEY, ReadingPanelKind.READING_PLAN_DOCUMENT.name)
                )
            }
        }
    }
}
