package com.solvolio.navigation

/**
 * The steps of one navigation, recorded by a [ScreenHistory] and carried out by a [ScreenDispatcher];
 * [state] is handed back to [ScreenHistory.commitState] once the transaction has run.
 */
interface ITransaction
{
	var state: Any?

	fun add(toAdd: ScreenNavigation)

	fun remove(toRemove: ScreenNavigation)

	fun enter(toEnter: ScreenNavigation)

	fun exit(toExit: ScreenNavigation)
}
