package com.solvolio.notes.viewinterface

/**
 * A palette header of the highlight style picker.
 */
interface IHighlightStyleParentItemView {
    fun setTitle(title: String)
}
