package com.solvolio.navigation

import androidx.fragment.app.Fragment

/**
 * A screen whose content is a fragment.
 */
abstract class FragmentScreen : Screen()
{
	abstract fun createFragment(): Fragment?
}
