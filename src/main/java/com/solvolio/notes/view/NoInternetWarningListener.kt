/*
 * Dialog click listener that cancels the dialog whichever button was pressed.
 */
package com.solvolio.notes.view

import android.content.DialogInterface

internal object NoInternetWarningListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
