package com.solvolio.workspace

/**
 * What the tab editor is doing: browsing worksheets, choosing sections to link, or dragging a worksheet.
 */
enum class EditorMode {
    NORMAL,
    LINKING,
    REORDERING
}
