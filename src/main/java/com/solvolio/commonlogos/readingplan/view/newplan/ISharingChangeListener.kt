/*
 * Callback that receives the chosen SharingGroup whenever sharing changes.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import com.solvolio.commonlogos.readingplan.model.SharingGroup

interface ISharingChangeListener {
    fun sharingChanged(sharing: SharingGroup)
}
