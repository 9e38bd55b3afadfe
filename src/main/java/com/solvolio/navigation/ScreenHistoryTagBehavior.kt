package com.solvolio.navigation

/**
 * Whether a screen shares its history tag with other screens, so that navigating to it replaces
 * any history entry with the same tag.
 */
enum class ScreenHistoryTagBehavior
{
	IGNORE_TAG,
	REMOVE_OTHERS_WITH_SAME_TAG
}
