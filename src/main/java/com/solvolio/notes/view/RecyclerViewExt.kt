/*
 * Paging check: true once child count plus last visible position plus 15 reaches item count.
 */
package com.solvolio.notes.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.isNearingEnd() = (layoutManager?.childCount ?: 0) + (layoutManager as LinearLayoutManager).findLastVisibleItemPosition() + 15 >= (layoutManager?.itemCount ?: 0)
