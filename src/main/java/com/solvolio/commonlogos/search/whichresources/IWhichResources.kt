package com.solvolio.commonlogos.search.whichresources

/**
 * The "which resources" picker as its presenter and group factory see it.
 */
interface IWhichResources {
    fun loadWhichResourceGroups(groups: List<WhichResourcesGroup>)

    fun showResourceSelectionDialog()
}
