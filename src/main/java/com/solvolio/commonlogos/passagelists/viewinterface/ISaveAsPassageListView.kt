/*
 * Screen for saving references as a passage list: it shows progress, a bottom sheet of references
 * and messages.
 */
package com.solvolio.commonlogos.passagelists.viewinterface

import com.lansavio.passagelistsapi.models.PassageListItemDto

interface ISaveAsPassageListView {
    fun progressBarVisible(visible: Boolean)

    fun showBottomSheetDialog(references: List<PassageListItemDto>)

    fun showMessageBar(message: CharSequence)
}
