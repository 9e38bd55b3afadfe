/*
 * Builds one saved-layout card per saved workspace layout. Each card takes the layout's title and
 * id, a fixed subtitle, and an empty description.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.SavedLayoutHomepageCard
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.workspace.model.WorkspaceLayoutsManager

/**
 * One card per saved workspace layout.
 */
class SavedLayoutsCardFactory : CardFactory {
    override val cardKind: HomepageCardKind
        get() = HomepageCardKind.SAVED_LAYOUTS

    /**
     * Reads the saved layouts on every access, so the list follows any layout that was added or
     * deleted since the last read.
     */
    override val cards: List<HomepageCard>
        get() = WorkspaceLayoutsManager.savedLayouts().map { layout ->
            SavedLayoutHomepageCard(layout.title, getString(R.string.homepage_saved_layout), "", layout.id)
        }
}
