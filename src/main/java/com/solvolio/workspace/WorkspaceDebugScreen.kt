/*
 * Describes a navigation screen that shows the workspace debug fragment. It holds no state.
 * Parceling therefore writes nothing, and the CREATOR builds a fresh instance, so the screen
 * survives being passed through Parcelable-based navigation.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.WorkspaceDebugFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class WorkspaceDebugScreen() : FragmentScreen()
{
	override val name: String = "WorkspaceDebugScreen"
	override val historyTag: String = "WorkspaceDebugScreen"
	override val historyTagBehavior: ScreenHistoryTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

	override fun createFragment(): Fragment? {
		return WorkspaceDebugFragment.newInstance()
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Nothing is written because the screen has no fields. createFromParcel reads nothing back to
	 * match.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
	}

	companion object CREATOR : Parcelable.Creator<WorkspaceDebugScreen>
	{
		override fun createFromParcel(parcel: Parcel): WorkspaceDebugScreen
		{
			return WorkspaceDebugScreen()
		}

		override fun newArray(size: Int): Array<WorkspaceDebugScreen?>
		{
			// Slots start as null and are filled by the Parcelable machinery.
			return arrayOfNulls( size )
		}
	}
}
