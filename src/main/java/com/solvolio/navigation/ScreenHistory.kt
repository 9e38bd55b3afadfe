/*
 * Subclasses record each navigation step into the given ITransaction; goBack also receives the
 * dispatcher and may return no Screen.
 */
package com.solvolio.navigation

/**
 * The back stack of screen navigations.
 */
abstract class ScreenHistory
{
	abstract fun canGoBack(): Boolean

	abstract val current: ScreenNavigation?

	abstract fun go(screenNavigation: ScreenNavigation, transaction: ITransaction)

	abstract fun goBack(dispatcher: ScreenDispatcher, transaction: ITransaction): Screen?

	abstract fun commitState(state: Any?)
}
