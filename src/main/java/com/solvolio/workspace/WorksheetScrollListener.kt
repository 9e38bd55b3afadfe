/*
 * Jumps the workspace editor to one worksheet once a scroll comes to rest. The shared
 * currentlyScrolling flag, set elsewhere, limits this to one jump per flagged scroll.
 */
package com.solvolio.workspace

import android.os.Handler

import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.Ref

class WorksheetScrollListener(
	private val fragment: WorkspaceEditorFragment,
	private val currentlyScrolling: Ref.BooleanRef,
	private val worksheetIndex: Int
) : RecyclerView.OnScrollListener() {

	override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

		// Reads the fragment's recycler state, not newState.
		if (fragment.recycler.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
			if (currentlyScrolling.element) {
				Handler().postDelayed({ fragment.goToSheetAtIndex(worksheetIndex) }, 300)
				// Clearing the flag makes later idle events do nothing.
				currentlyScrolling.element = false
			}
		}
	}
}
