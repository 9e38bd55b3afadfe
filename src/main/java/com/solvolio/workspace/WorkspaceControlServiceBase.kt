/*
 * Declares the scroll and tap events that a workspace control service accepts, and looks the
 * service up by name.
 */
package com.solvolio.workspace

import android.annotation.SuppressLint
import android.content.Context

abstract class WorkspaceControlServiceBase
{
	abstract fun sendVerticalScrollEvent(distance: Int)
	abstract fun sendSingleTap()

	companion object
	{
		@SuppressLint("WrongConstant")
		@JvmStatic
		fun get( context: Context ): WorkspaceControlServiceBase?
		{
			// A null result from the context stays null.
			return context.getSystemService( "WorkspaceControlService" ) as WorkspaceControlServiceBase?
		}
	}
}
