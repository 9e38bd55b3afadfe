/*
 * Remembers one guide panel location (panel kind, resource and guide key text) for the back and
 * recent history and turns it back into reading feature arguments. The dictionary constructor and
 * saveToParametersDictionaryCore are inverses, LOADER rebuilds items through that constructor
 * under NAME, and locationEquals compares only the three location fields once the classes match,
 * so items that differ just in title or navigation id count as one place.
 */
package com.solvolio.commonlogos.guides

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.reading.GuidePanelArguments
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoader
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ContextUtility

/**
 * A guide panel history entry. Its fields round-trip through a ParametersDictionary under the
 * keys "PanelKind", "ResourceId" and "GuideKey" (the key's saved text).
 */
class GuidePanelHistoryItem : ReadingPanelHistoryItem {
    private val panelKind: ReadingPanelKind
    private val resourceId: String?
    private val guideKey: String?

    constructor(historyTitle: String?, worksheetSectionId: String, navigationId: Int, navigationSource: NavigationSource, panelKind: ReadingPanelKind, resourceId: String?, guideKey: String)
        : super(historyTitle, worksheetSectionId, navigationId, navigationSource) {
        this.panelKind = panelKind
        this.resourceId = resourceId
        this.guideKey = guideKey
    }

    constructor(params: ParametersDictionary) : super(params) {
        // Throws when "PanelKind" is missing (checkNotNull) or names no ReadingPanelKind
        // (valueOf); ResourceId and GuideKey may be absent and stay null.
        panelKind = ReadingPanelKind.valueOf(checkNotNull(params["PanelKind"]))
        resourceId = params["ResourceId"]
        guideKey = params["GuideKey"]
    }

    override fun getName(): String {
        return NAME
    }

    override fun canNavigate(): Boolean {
        // getReadingFeatureArguments still builds arguments from empty text when the key is null.
        return guideKey != null
    }

    override fun getReadingFeatureArguments(): ReadingFeatureArguments {
        // The key text is parsed again on each call by GuideKey.create, so a saved reference that
        // no longer loads comes back as an UnparsedGuideKey.
        return ReadingFeatureArguments(
            panelKind,
            GuidePanelArguments(resourceId, GuideKey.create(guideKey ?: ""), null),
            worksheetSectionId,
        )
    }

    override fun getIcon(themedContext: Context): Drawable? {
        // GUIDE and any other kind not listed share the passage guide icon.
        val iconId = when (panelKind) {
            ReadingPanelKind.EXEGETICAL_GUIDE -> R.drawable.ic_menu_exegetical_guide
            ReadingPanelKind.TOPIC_GUIDE -> R.drawable.ic_menu_topic_guide
            else -> R.drawable.ic_menu_passage_guide
        }
        val icon = themedContext.resources.getDrawable(iconId, null)
        // MODULATE multiplies the theme's tint color into the icon's pixels.
        icon.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            ContextUtility.obtainStyledColorAttribute(themedContext, R.attr.historyItemIconTintColor),
            BlendModeCompat.MODULATE
        )
        return icon
    }

    override fun saveToParametersDictionaryCore(dictionary: ParametersDictionary?) {
        super.saveToParametersDictionaryCore(dictionary)
        // Optional fields are written only when set, matching the constructor's null for an absent
        // key; nothing is written when the dictionary is null.
        dictionary?.put("PanelKind", panelKind.name)
        resourceId?.let { dictionary?.put("ResourceId", it) }
        guideKey?.let { dictionary?.put("GuideKey", it) }
    }

    fun locationEquals(other: ReadingPanelHistoryItem?): Boolean {
        if (this == other) return true
        if (other == null || this.javaClass != other.javaClass) return false
        val item = other as GuidePanelHistoryItem
        return panelKind == item.panelKind && resourceId == item.resourceId && guideKey == item.guideKey
    }

    companion object {
        private const val NAME = "GuidePanelHistoryItem"

        @JvmStatic
        val LOADER: ReadingPanelHistoryItemLoader = object : ReadingPanelHistoryItemLoader(NAME) {
            override fun load(params: ParametersDictionary?): ReadingPanelHistoryItem {
                // With no dictionary the item is a GUIDE entry without resource or key, which
                // canNavigate reports as not navigable.
                return GuidePanelHistoryItem(params ?: ParametersDictionary("PanelKind", ReadingPanelKind.GUIDE.name))
            }
        }
    }
}
