package com.solvolio.commonlogos.resourcedisplay

import com.solvolio.commonlogos.SelectionActionPopup

/**
 * The word lookup overlay shown for a selection, as the selection menu sees it.
 */
interface IWordLookupFragment {
    /** Where the overlay sits on the screen; read when its dialog is built. */
    fun setGravity(gravity: Int)

    fun setHeight(height: Int)

    /** The selection menu shown with the overlay; dismissing the overlay hides it too. */
    fun setPopup(popup: SelectionActionPopup)

    fun dismissWordLookup()
}
