/*
 * The sharing step lists the user's groups, or reports that they could not be loaded.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.solvolio.documents.contracts.accounts.Group

interface ISharingView : ICommonView {
    fun addGroups(groups: List<Group>)

    fun readWithGroup()

    fun unableToLoadGroups()
}
