package com.solvolio.digitallibrary.visualmarkup

/**
 * Adds visual markup (highlights, underlines, inserted text) to the regions a resource display draws.
 */
abstract class VisualFilter {
    @Volatile
    var isClosed: Boolean = false
        private set

    /** Called on the main thread when the filter's data changed and the display should mark up again. */
    @Volatile
    var onDataModifiedListener: Runnable? = null

    abstract fun generateMarkupForTarget(target: ResourceMarkupTarget)

    open fun close() {
        isClosed = true
        onDataModifiedListener = null
    }

    protected open fun onDataModified() {
        if (!isClosed) {
            onDataModifiedListener?.run()
        }
    }
}
