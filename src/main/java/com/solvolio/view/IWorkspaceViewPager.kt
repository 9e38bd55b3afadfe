package com.solvolio.view

/**
 * The workspace's worksheet pager, whose swiping between worksheets can be turned off.
 */
interface IWorkspaceViewPager {
    fun enablePaging()

    fun disablePaging()
}
