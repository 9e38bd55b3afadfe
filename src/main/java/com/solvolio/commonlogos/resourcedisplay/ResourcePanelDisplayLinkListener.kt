package com.solvolio.commonlogos.resourcedisplay

import com.solvolio.commonlogos.OpenLocation
import com.solvolio.commonlogos.documents.IPopupNote
import com.solvolio.digitallibrary.ResourceDisplayRegion

/**
 * Hears the links and note/clipping actions of a resource panel that its host handles.
 */
interface ResourcePanelDisplayLinkListener {
    /** A link to a Factbook article (its reference text). */
    fun onFactbookLinkClicked(reference: String)

    fun onEditNoteSelection(textSelectionData: SelectionModel.TextSelectionData)

    fun onCreateNoteSelection(region: ResourceDisplayRegion)

    fun onCreateClippingSelection(region: ResourceDisplayRegion)

    fun onPopupNoteEditLinkClicked(popupNote: IPopupNote)

    fun onPopupFactbookLinkNavigationOptionClicked(articleText: String, openLocation: OpenLocation?)
}
