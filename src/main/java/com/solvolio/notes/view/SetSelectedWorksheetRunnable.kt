/*
 * Runnable that selects the worksheet at the given index through WorkspaceManager, then sets the
 * animation state to FROM_EDITOR, in that order.
 */
package com.solvolio.notes.view

import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.workspace.model.WorkspaceManager

internal class SetSelectedWorksheetRunnable(private val worksheetIndex: Int, private val animationControl: IAnimationControl) : Runnable {
    override fun run() {
        WorkspaceManager.setSelectedWorksheet(worksheetIndex)
        animationControl.setAnimationState(AnimationState.FROM_EDITOR)
    }
}
