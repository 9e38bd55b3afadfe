package com.solvolio.workspace

// No-op handler used when a worksheet section is removed.
internal object WorkspaceEditorWorksheetAdapterOnSectionRemoved : Function2<String, Int, Unit> {
    /**
     * Ignores both the item id and the position.
     */
    override fun invoke(itemId: String, position: Int) {
    }
}
