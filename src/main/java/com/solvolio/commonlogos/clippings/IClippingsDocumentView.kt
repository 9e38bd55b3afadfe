/*
 * What a clippings document screen provides: toggling the hint and the list, setting the adapter
 * and title, going to a reading screen and opening the edit dialog.
 */
package com.solvolio.commonlogos.clippings

import androidx.fragment.app.DialogFragment
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments

interface IClippingsDocumentView {
    fun showHintText(visible: Boolean)

    fun showRecyclerView(visible: Boolean)

    fun setAdapter(clippingsAdapter: ClippingsAdapter?)

    fun setDocumentTitle(title: String)

    fun goToScreen(panelArgs: ReadingFeatureArguments)

    fun openEditDialog(fragment: DialogFragment)
}
