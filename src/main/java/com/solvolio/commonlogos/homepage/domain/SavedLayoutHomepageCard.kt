/*
 * Represents one saved workspace layout on the homepage. Its key pairs the saved-layouts kind with
 * the layout id.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.model.WorkspaceLayoutsManager

data class SavedLayoutHomepageCard(
    override val title: String,
    override val subtitle: String,
    override val description: String,
    val layoutId: String,
) : HomepageCard {
    override val kind: HomepageCardKind = HomepageCardKind.SAVED_LAYOUTS
    override val key = HomepageCardKey(kind, layoutId)
    /**
     * Goes back first, if a navigator is found for the context, then makes this layout the current
     * workspace.
     */
    override fun action(context: Context) {
        (ScreenNavigator.get(context))?.goBack()
        WorkspaceLayoutsManager.setCurrentWorkspaceFromLayout(layoutId)
    }

    companion object
}
