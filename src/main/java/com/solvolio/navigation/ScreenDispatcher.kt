package com.solvolio.navigation

/**
 * Carries out navigations on screen, using a [ScreenHistory] to decide what to show.
 */
abstract class ScreenDispatcher
{
	abstract fun go(navigation: ScreenNavigation, screenHistory: ScreenHistory)

	abstract fun goBack(screenHistory: ScreenHistory): Boolean
}
