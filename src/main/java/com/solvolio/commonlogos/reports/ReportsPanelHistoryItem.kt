/*
 * Records a reports panel location in the reading history. An item is built either from explicit
 * values or from a saved parameters dictionary, turns itself back into reading feature arguments
 * that carry a ReportsPanelArguments, and writes its fields back out to a dictionary. The keys
 * written by saveToParametersDictionaryCore are the same ones read by the dictionary constructor,
 * so a saved item can be rebuilt through LOADER.
 */
package com.solvolio.commonlogos.reports

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoader
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ContextUtility
import kotlin.jvm.JvmStatic

class ReportsPanelHistoryItem: ReadingPanelHistoryItem {
    private val panelKind: ReadingPanelKind
    private val reference: String?
    private val text: String?
    private val title: String?
    private val template: String?

    constructor(historyTitle: String, worksheetSectionId: String, navigationId: Int, navigationSource: NavigationSource, panelKind: ReadingPanelKind, reference: String?, text: String?, title: String, template: String)
        : super(historyTitle, worksheetSectionId, navigationId, navigationSource) {
            this.panelKind = panelKind
            this.reference = reference
            this.text = text
            this.title = title
            this.template = template
    }

    constructor(params: ParametersDictionary)
        : super(params) {
        // A stored panel kind of "REPORTS" is mapped to FACTBOOK before lookup; a missing name
        // fails checkNotNull, and any other name must match a ReadingPanelKind constant or valueOf
        // throws.
        var name: String? = params["PanelKind"]
        if (name == "REPORTS") {
            name = ReadingPanelKind.FACTBOOK.name
        }
        panelKind = ReadingPanelKind.valueOf(checkNotNull(name))
        // These fields may be null; the save method writes only non-null fields, so a null field
        // stays null after a save and reload.
        this.reference = params["Reference"]
        this.text = params["Text"]
        this.title = params["Title"]
        this.template = params["Template"]
    }

    override fun getName(): String {
        return "ReportsPanelHistoryItem"
    }

    override fun canNavigate(): Boolean {
        // Only a reference or text makes the item navigable; a title or template on its own does
        // not.
        return reference != null || text != null
    }

    override fun getReadingFeatureArguments(): ReadingFeatureArguments {
        return ReadingFeatureArguments(
            this.panelKind,
            ReportsPanelArguments(
                reference = this.reference,
                text = this.text,
                title = this.title,
                template = this.template,
            ),
            this.worksheetSectionId,
        )
    }

    override fun getIcon(themedContext: Context): Drawable? {
        // The factbook icon is tinted with the theme's history item tint color, and MODULATE
        // blending multiplies that color into the drawable's pixels.
        val icon = themedContext.resources.getDrawable(R.drawable.ic_menu_factbook, null)
        icon.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            ContextUtility.obtainStyledColorAttribute(
                themedContext,
                R.attr.historyItemIconTintColor
            ),
            BlendModeCompat.MODULATE
        )

        return icon
    }

    override fun saveToParametersDictionaryCore(dictionary: ParametersDictionary?) {
        // The base fields are written first; the keys below must stay in step with those read by
        // the dictionary constructor.
        super.saveToParametersDictionaryCore(dictionary)
        dictionary?.put("PanelKind", panelKind.name)
        if (reference != null) {
            dictionary?.put("Reference", reference)
        }
        if (text != null) {
            dictionary?.put("Text", text)
        }
        if (title != null) {
            dictionary?.put("Title", title)
        }
        if (template != null) {
            dictionary?.put("Template", template)
        }
    }

    companion object {
        @JvmStatic
        val LOADER: ReadingPanelHistoryItemLoader =
            object : ReadingPanelHistoryItemLoader("ReportsPanelHistoryItem") {
                override fun load(params: ParametersDictionary?): ReadingPanelHistoryItem {
                    // Without saved parameters, a dictionary holding only a FACTBOOK panel kind is
                    // built, so the loaded item has no reference or text and canNavigate returns
                    // false.
                    return if (params == null) {
                        ReportsPanelHistoryItem(ParametersDictionary(
                            "PanelKind",
                            ReadingPanelKind.FACTBOOK.name
                        ))
                    } else {
                        ReportsPanelHistoryItem(params)
                    }
                }
            }
    }

    /**
     * Apart from the first equals check, only the panel kind and the four argument fields are
     * compared, so items that differ only in base class fields such as the worksheet section still
     * match; the class check rejects other history item types.
     */
    fun locationEquals(other: ReadingPanelHistoryItem?): Boolean {
        if (this == other) return true
        if (other == null || this.javaClass != other.javaClass) return false
        val item = other as ReportsPanelHistoryItem
        return panelKind == item.panelKind &&
            reference == item.reference &&
            text == item.text &&
            title == item.title &&
            template == item.template
    }
}
