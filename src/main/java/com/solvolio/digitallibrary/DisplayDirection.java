package com.solvolio.digitallibrary;

/**
 * The direction of a page turn.
 */
public enum DisplayDirection {
    FORWARD,
    BACKWARD;

    public DisplayDirection invert() {
        return this == FORWARD ? BACKWARD : FORWARD;
    }
}
