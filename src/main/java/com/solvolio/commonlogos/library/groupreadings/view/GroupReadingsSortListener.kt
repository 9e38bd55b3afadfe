/*
 * Told by GroupReadingsSort when a different sort order is picked.
 */
package com.solvolio.commonlogos.library.groupreadings.view

import com.lansavio.documentsharingapi.models.SortOrder

interface GroupReadingsSortListener {
    fun sortChanged(newSortOrder: SortOrder)
}
