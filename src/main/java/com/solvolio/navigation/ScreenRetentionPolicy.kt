package com.solvolio.navigation

/**
 * Whether a screen's content is kept when navigating away from it or removed.
 */
enum class ScreenRetentionPolicy
{
	KEEP_ALIVE,
	REMOVE_ON_EXIT
}
