/*
 * Records one place in a resource panel's back history and turns it back into a navigation
 * request. An item is built either from live values or, through LOADER, from a
 * ParametersDictionary that saveToParametersDictionaryCore wrote, so the saving and loading keys
 * must match. Only the page-turn flag can change after construction. getReadingFeatureArguments
 * rebuilds a resource panel request that carries both panel arguments and a URI for the saved
 * position.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoader;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.digitallibrary.LogosResUri;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.android.ContextUtility;

/**
 * A resource panel history entry: the resource, its saved position, whether it was reached by
 * turning pages, and the inline search shown. Saved under the keys "ResourceId", "Position",
 * "IsPageTurn", "InlineSearchQuery" and "InlineSearchReferenceRangeTitle".
 */
public final class ResourcePanelHistoryItem extends ReadingPanelHistoryItem {
    /**
     * The name under which LOADER is registered and that getName reports, linking saved
     * dictionaries to this loader.
     */
    private static final String NAME = "ResourcePanelHistoryItem";

    private final String m_resourceId;
    private final String m_resourcePosition;
    private boolean m_isPageTurn;
    private final String m_inlineSearchQuery;
    private final String m_inlineSearchReferenceRangeTitle;

    /**
     * A null dictionary loads as an empty one, so the private constructor never gets null; every
     * key is then missing and the page-turn flag becomes false.
     */
    public static final ReadingPanelHistoryItemLoader LOADER = new ReadingPanelHistoryItemLoader(NAME) {
        @Override
        public ReadingPanelHistoryItem load(ParametersDictionary params) {
            return new ResourcePanelHistoryItem(params != null ? params : new ParametersDictionary());
        }
    };

    public ResourcePanelHistoryItem(String historyTitle, String worksheetSectionId, int navigationId, NavigationSource navigationSource,
                                    String resourceId, String resourcePosition, boolean isPageTurn, String inlineSearchQuery,
                                    String inlineSearchReferenceRangeTitle) {
        super(historyTitle, worksheetSectionId, navigationId, navigationSource);
        m_resourceId = resourceId;
        m_resourcePosition = resourcePosition;
        m_isPageTurn = isPageTurn;
        m_inlineSearchQuery = inlineSearchQuery;
        m_inlineSearchReferenceRangeTitle = inlineSearchReferenceRangeTitle;
    }

    /**
     * The base fields load first through super. "IsPageTurn" parses as true only for the text
     * "true" in any letter case, so a missing value gives false.
     */
    private ResourcePanelHistoryItem(ParametersDictionary params) {
        super(params);
        m_resourceId = params.get("ResourceId");
        m_resourcePosition = params.get("Position");
        m_isPageTurn = Boolean.parseBoolean(params.get("IsPageTurn"));
        m_inlineSearchQuery = params.get("InlineSearchQuery");
        m_inlineSearchReferenceRangeTitle = params.get("InlineSearchReferenceRangeTitle");
    }

    public String getResourceId() {
        return m_resourceId;
    }

    public String getResourcePosition() {
        return m_resourcePosition;
    }

    public boolean isPageTurn() {
        return m_isPageTurn;
    }

    public void replaceIsPageTurn(boolean isPageTurn) {
        m_isPageTurn = isPageTurn;
    }

    public String getInlineSearchQuery() {
        return m_inlineSearchQuery;
    }

    public String getInlineSearchreferenceRangeTitle() {
        return m_inlineSearchReferenceRangeTitle;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean canNavigate() {
        // An item without a resource id or a saved position cannot be navigated to, even though
        // getReadingFeatureArguments still builds a request when only the position is missing.
        return m_resourceId != null && m_resourcePosition != null;
    }

    @Override
    public ReadingFeatureArguments getReadingFeatureArguments() {
        // Without a resource id there is no request to build.
        if (m_resourceId == null)
            return null;
        ResourcePanelArguments panelArguments = new ResourcePanelArguments();
        panelArguments.requestedResourceId = m_resourceId;
        panelArguments.inlineSearchQuery = m_inlineSearchQuery;
        panelArguments.inlineSearchReferenceRangeTitle = m_inlineSearchReferenceRangeTitle;
        // The saved position goes into a LogosResUri, so the request carries the place as well as
        // the panel arguments.
        LogosResUri uri = LogosResUri.create(m_resourceId, null, m_resourcePosition, null, null, null);
        return new ReadingFeatureArguments(ReadingPanelKind.RESOURCE, panelArguments, uri.getUri(), getWorksheetSectionId());
    }

    @Override
    public Drawable getIcon(Context themedContext) {
        // The library icon is tinted with the theme's history icon tint in MODULATE mode; a
        // drawable that fails to load is returned as null without a tint.
        Drawable icon = ResourcesCompat.getDrawable(themedContext.getResources(), R.drawable.ic_menu_library, null);
        if (icon != null) {
            icon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextUtility.obtainStyledColorAttribute(themedContext, R.attr.historyItemIconTintColor), BlendModeCompat.MODULATE));
        }
        return icon;
    }

    @Override
    protected void saveToParametersDictionaryCore(ParametersDictionary dictionary) {
        super.saveToParametersDictionaryCore(dictionary);
        // "PanelKind" is written next to the item's own keys, but the private constructor does not
        // read it.
        dictionary.put("PanelKind", ReadingPanelKind.RESOURCE.name());
        dictionary.put("ResourceId", m_resourceId);
        dictionary.put("Position", m_resourcePosition);
        // Stored as "true" or "false" text, which the loading constructor parses back.
        dictionary.put("IsPageTurn", Boolean.toString(m_isPageTurn));
        dictionary.put("InlineSearchQuery", m_inlineSearchQuery);
        dictionary.put("InlineSearchReferenceRangeTitle", m_inlineSearchReferenceRangeTitle);
    }
}
