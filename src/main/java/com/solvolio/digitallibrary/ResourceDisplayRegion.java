package com.solvolio.digitallibrary;

import android.graphics.Rect;

import java.util.List;

/**
 * A stretch of text on a resource display, as hit or selected, with where it is drawn.
 */
public interface ResourceDisplayRegion {
    ResourceTextRange getTextRange();

    /**
     * The link under the region; its kind is NONE when there is none.
     */
    ResourceDisplayAction getActiveHyperlink();

    Rect[] getRects();

    Rect getBoundingRect();

    DrmRestrictions getDrmRestrictions();

    List<Milestone> getMilestones();

    String getSelectionPlainText(boolean includeFootnotes);
}
