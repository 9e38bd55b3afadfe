/*
 * Runnable that adds a worksheet built from the given settings string through WorkspaceManager,
 * then sets the animation state to FROM_EDITOR, in that order.
 */
package com.solvolio.notes.view

import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.workspace.model.WorkspaceManager

internal class AddWorksheetRunnable(private val settings: String, private val animationControl: IAnimationControl) : Runnable {
    override fun run() {
        WorkspaceManager.addWorksheet(settings)
        animationControl.setAnimationState(AnimationState.FROM_EDITOR)
    }
}
