/*
 * Navigates back from a screen, with or without a result.
 */
package com.solvolio.navigation

interface IScreenNavigator
{
	fun goBack(): Boolean

	fun goBackWithResult(result: Any)
}
