package com.solvolio.commonlogos

/**
 * How a selection is being made: moving its handles, or dragging a finger over the text (to select or to
 * highlight).
 */
enum class SelectionKind {
    INTERACTIVE,
    TOUCH_DRAG,
    TOUCH_DRAG_HIGHLIGHT
}
