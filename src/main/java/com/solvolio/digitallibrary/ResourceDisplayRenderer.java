package com.solvolio.digitallibrary;

/**
 * The view a resource display draws into.
 */
public interface ResourceDisplayRenderer {
    int getDisplayWidth();

    int getDisplayHeight();

    /**
     * Whether the view redraws by itself after a size change.
     */
    boolean getAutonomousRedraw();
}
