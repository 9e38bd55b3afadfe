package com.solvolio.documents.contracts.readingplan

import com.solvolio.utility.FriendlyDateRenderer
import com.solvolio.utility.KeepForProguard
import java.util.Date

/**
 * One session of a reading plan: its readings and the day it is due (null when unscheduled; set when the plan is
 * scheduled).
 */
@KeepForProguard
data class SessionInfo(
    val title: String?,
    var date: Date?,
    val readings: List<ReadingInfo>
) {
    /**
     * True when the session is due after [day], so reading it now is reading ahead.
     */
    fun shouldReadAfterDate(day: Date): Boolean = date?.after(day) ?: false

    fun friendlyDate(): String = FriendlyDateRenderer.renderFriendlyDate(date)
}
