package com.solvolio.documents.contracts.notes

import com.solvolio.commonlogos.documents.IPopupNote

/**
 * A note as shown in a popup over resource text.
 */
class PopupNote(override val noteId: String, override val richText: String?) : IPopupNote
