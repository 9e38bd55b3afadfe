package com.solvolio.navigation

/**
 * The container a screen's content is shown in: the main content, or the layers above or below it.
 */
enum class ScreenLevel
{
	CONTENT,
	BELOW_CONTENT,
	ABOVE_CONTENT
}
