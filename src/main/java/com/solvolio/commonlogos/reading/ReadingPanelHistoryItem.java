/*
 * Keeps the title, worksheet section, navigation id and navigation source shared by every reading
 * panel history item, and turns them to and from a ParametersDictionary. saveToString writes these
 * base keys through saveToParametersDictionaryCore and then adds the item's name. tryLoad reads
 * that name back, finds the loader of the same name in a fixed list, and lets it rebuild the item
 * from the dictionary. Subclasses supply the name, icon, navigation arguments and any extra keys.
 * Items whose keys are missing are rebuilt with defaults rather than rejected.
 */
package com.solvolio.commonlogos.reading;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.guides.GuidePanelHistoryItem;
import com.solvolio.commonlogos.prayers.model.PrayersPanelHistoryItem;
import com.solvolio.commonlogos.readingplan.model.ReadingPlanPanelHistoryItem;
import com.solvolio.commonlogos.reports.ReportsPanelHistoryItem;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelHistoryItem;
import com.solvolio.commonlogos.search.SearchPanelHistoryItem;
import com.solvolio.notes.model.NotesPanelHistoryItem;
import com.solvolio.utility.ParametersDictionary;

import java.util.Arrays;
import java.util.List;

/**
 * A place a reading panel showed, kept in the back history and the reading history. It is saved as
 * a ParametersDictionary whose empty key holds the item's name; the loader of that name reloads it.
 */
public abstract class ReadingPanelHistoryItem {
    private static final String HISTORY_TITLE = "HistoryTitle";
    private static final String WORKSHEET_SECTION_ID = "WorksheetSectionId";
    private static final String NAVIGATION_ID = "NavigationId";
    private static final String NAVIGATION_SOURCE = "NavigationSource";

    private final String m_historyTitle;
    private String m_worksheetSectionId;
    private final int m_navigationId;
    private final NavigationSource m_navigationSource;

    protected ReadingPanelHistoryItem(String historyTitle, String worksheetSectionId, int navigationId, NavigationSource navigationSource) {
        m_historyTitle = historyTitle;
        m_worksheetSectionId = worksheetSectionId;
        m_navigationId = navigationId;
        m_navigationSource = navigationSource;
    }

    /**
     * A missing navigation id becomes 0 and a missing source becomes OTHER. Malformed text makes
     * parseInt or valueOf throw a RuntimeException subclass; if that happens inside a loader's
     * load, tryLoad returns null.
     */
    protected ReadingPanelHistoryItem(ParametersDictionary params) {
        m_historyTitle = params.get(HISTORY_TITLE);
        m_worksheetSectionId = params.get(WORKSHEET_SECTION_ID);
        String navigationId = params.get(NAVIGATION_ID);
        m_navigationId = navigationId != null ? Integer.parseInt(navigationId) : 0;
        String navigationSource = params.get(NAVIGATION_SOURCE);
        m_navigationSource = navigationSource != null ? NavigationSource.valueOf(navigationSource) : NavigationSource.OTHER;
    }

    /** The name the item is saved under; equals the name of its loader. */
    public abstract String getName();

    public abstract boolean canNavigate();

    public abstract ReadingFeatureArguments getReadingFeatureArguments();

    public abstract Drawable getIcon(Context themedContext);

    public String getHistoryTitle() {
        return m_historyTitle;
    }

    public String getWorksheetSectionId() {
        return m_worksheetSectionId;
    }

    public int getNavigationId() {
        return m_navigationId;
    }

    public NavigationSource getNavigationSource() {
        return m_navigationSource;
    }

    /** Points the item at another section, e.g. when its own section was closed. */
    public void updateWorksheetSection(String worksheetSectionId) {
        m_worksheetSectionId = worksheetSectionId;
    }

    /**
     * The navigation id is written as decimal text and the source by its enum name, the same forms
     * the dictionary constructor parses back, so a saved item round-trips.
     */
    protected void saveToParametersDictionaryCore(ParametersDictionary dictionary) {
        dictionary.put(HISTORY_TITLE, m_historyTitle);
        dictionary.put(WORKSHEET_SECTION_ID, m_worksheetSectionId);
        dictionary.put(NAVIGATION_ID, Integer.toString(m_navigationId));
        dictionary.put(NAVIGATION_SOURCE, m_navigationSource.name());
    }

    /**
     * The name is put after the core keys, so it replaces any value a subclass wrote under the
     * empty key.
     */
    public String saveToString() {
        ParametersDictionary dictionary = new ParametersDictionary();
        saveToParametersDictionaryCore(dictionary);
        dictionary.put("", getName());
        return dictionary.toString();
    }

    /**
     * The item saved by saveToString, or null when no loader knows its name or it can't be read.
     */
    public static ReadingPanelHistoryItem tryLoad(String saved) {
        // A string without a name entry gives null at once.
        ParametersDictionary params = new ParametersDictionary(saved);
        String name = params.get("");
        if (name == null)
            return null;
        // The first loader whose name matches is used; later loaders with the same name are never
        // tried. If none matches, the result is null.
        for (ReadingPanelHistoryItemLoader loader : getLoaders()) {
            if (loader.getName().equals(name)) {
                try {
                    // Any RuntimeException from the loader turns into null, so a malformed saved
                    // entry is dropped instead of failing the caller.
                    return loader.load(params);
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The list is rebuilt on each call, and its order decides which loader wins if two share a
     * name.
     */
    private static List<ReadingPanelHistoryItemLoader> getLoaders() {
        return Arrays.asList(
            ResourcePanelHistoryItem.LOADER,
            GuidePanelHistoryItem.getLOADER(),
            ReportsPanelHistoryItem.getLOADER(),
            SearchPanelHistoryItem.getLOADER(),
            NotesPanelHistoryItem.getLOADER(),
            PrayersPanelHistoryItem.getLOADER(),
            ReadingPlanPanelHistoryItem.getLOADER());
    }
}
