package com.solvolio.navigation

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * How long the worksheet list animations of the workspace editor take, from the default
 * RecyclerView item animator that runs them.
 */
object AnimationDuration
{
	private val itemAnimator = DefaultItemAnimator()

	/**
	 * Items move aside, then the new worksheet fades in.
	 */
	fun newWorksheetDelay(): Long
	{
		return itemAnimator.moveDuration + itemAnimator.addDuration
	}

	/**
	 * The worksheet fades out, then the remaining items move into place.
	 */
	fun removeWorksheetDelay(): Long
	{
		return itemAnimator.removeDuration + itemAnimator.moveDuration
	}
}
