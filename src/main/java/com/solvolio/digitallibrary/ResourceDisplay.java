package com.solvolio.digitallibrary;

import android.graphics.Point;

import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.utility.WorkState;

import java.util.List;

/**
 * Lays out and draws a resource into a renderer, page by page or scrolling, and answers what is
 * where on it. Callers hold the resource's SinaiLock while they use it.
 */
public interface ResourceDisplay {
    void setMacroListener(MacroListener listener);

    void setRenderer(ResourceDisplayRenderer renderer);

    void setPaginated(boolean paginated);

    boolean getPaginated();

    void setTargetContentMinimumTopPadding(int pixels);

    /**
     * Shows the text of another resource (a translation) in place of the resource's own, or the
     * resource's own text again for null; true when the display changed.
     */
    boolean setDynamicTranslationId(String resourceId);

    /**
     * True when the display changed because of the setting.
     */
    boolean refreshSetting(ResourceDisplaySettings.DigitalLibrarySettings setting);

    void updateMargins();

    void refreshDisplay();

    void draw(WorkState state, WorkState closedState);

    boolean navigateToPosition(ResourcePosition position, boolean updateScreenNow, WorkState state, WorkState closedState);

    boolean navigateToPage(DisplayDirection direction, WorkState state, WorkState closedState);

    /**
     * Scrolls by the given pixels; returns the distance scrolled, or Float.MIN_VALUE when it failed.
     */
    float navigateToScrollPosition(float scrollAmount, WorkState state, WorkState closedState);

    ResourcePosition getPosition();

    ResourceTextRange getVisibleRange();

    List<Milestone> getVisibleMilestones();

    void updateVisibleMilestonesIfStale();

    /**
     * Fills the point with where the position is drawn; false when it is not on the display.
     */
    boolean getPointAtPosition(ResourcePosition position, Point point);

    ResourceDisplayRegion getRegionAtPoint(int x, int y);

    ResourceDisplayRegion getRegionBetweenPoints(int startX, int startY, int endX, int endY, ResourceDisplaySettings.TextExpansionMode expansionMode);

    ResourceDisplayRegion getRegionAtRange(ResourceTextRange range);

    String getImageNameAtPoint(int x, int y);

    /**
     * The region's text as rich-text XML.
     */
    String getSelectionRichText(ResourceDisplayRegion region);

    /**
     * The indexed offset of the input box with the id, or -1.
     */
    int findInputBoxOffset(String inputId);

    void setInlineSearchDisplayData(InlineSearchDisplayData data);

    void clearInlineSearchDisplayData();

    boolean isInlineSearchResultsSet();

    /**
     * The visual filters that mark up the text, applied in list order.
     */
    void setVisualFilters(List<VisualFilter> visualFilters);

    List<VisualFilter> getVisualFilters();

    void close();
}
