package com.solvolio.architecture.bottomsheet

/**
 * Told by a bottom sheet item when it is clicked, so the sheet can close.
 */
interface ILansavioBottomSheetClickListener {
    fun dismissDialog()
}
