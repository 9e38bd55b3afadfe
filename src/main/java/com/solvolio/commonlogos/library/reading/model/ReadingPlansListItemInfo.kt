/*
 * Holds the data for one row of a reading plans list: titles, an optional resource and group,
 * progress as a number and as text, and callbacks for a tap, an optional secondary action and a
 * popup menu.
 */
package com.solvolio.commonlogos.library.reading.model

import com.solvolio.architecture.group.GroupInfo
import com.solvolio.architecture.popup.PopupAction
import com.solvolio.digitallibrary.IResourceInfo

/**
 * Data-class equality compares every property, including the lambdas, which are compared by
 * reference.
 */
data class ReadingPlansListItemInfo(val planId: String,
                                             val readingPlanTitle: String,
                                             val resourceTitle: String?,
                                             val resourceInfo: IResourceInfo?,
                                             val due: Boolean,
                                             val completedDataText: String?,
                                             val group: GroupInfo?,
                                             val mainAction: () -> Unit,
                                             val secondaryAction: (() -> Unit)?,
                                             val popupActions: List<PopupAction>,
                                             val percentComplete: Int,
                                             val percentCompleteText: String): IReadingPlansListItemInfo
