package com.solvolio.commonlogos.documents

/**
 * A note shown in a popup over resource text: its id (for "edit") and its rich text.
 */
interface IPopupNote {
    val noteId: String
    val richText: String?
}
