package com.solvolio.navigation

import android.os.Bundle

/**
 * Content that is told each time its screen is entered; the bundle holds the screen under "Screen".
 */
interface Navigable
{
	fun navigate(bundle: Bundle)
}
