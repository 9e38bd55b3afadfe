package com.solvolio.commonlogos.reading.actionbar

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.solvolio.digitallibrary.Resource

/**
 * What a reading action bar needs of the pane that hosts it.
 */
interface IActionBarView {
    val resource: Resource?
    val actionBarPanelKind: ActionBarPanelKind
    val worksheetSectionId: String

    fun requireActivity(): FragmentActivity

    fun requireContext(): Context

    /** Closes an open popup of the pane; true when one was closed. */
    fun closePopup(): Boolean
}
