package com.solvolio.workspace

import androidx.viewpager.widget.ViewPager
import com.solvolio.workspace.model.WorkspaceManager

/**
 * Makes the worksheet paged to the workspace's selected worksheet.
 */
class PageChangeListener : ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(position: Int) {
        WorkspaceManager.setSelectedWorksheet(position)
    }
}
