package com.solvolio.navigation

import android.os.Parcelable

/**
 * A destination of the [ScreenNavigator]. Screens whose [historyTagBehavior] is
 * REMOVE_OTHERS_WITH_SAME_TAG are equal when their history tags are equal, so the history keeps
 * one entry per tag and their content is found again under the same tag; any other screen is
 * equal only to itself.
 */
abstract class Screen : Parcelable
{
	abstract val name: String

	abstract val historyTag: String?

	abstract val historyTagBehavior: ScreenHistoryTagBehavior

	open val level: ScreenLevel
		get() = ScreenLevel.CONTENT

	open val retentionPolicy: ScreenRetentionPolicy
		get() = ScreenRetentionPolicy.REMOVE_ON_EXIT

	/**
	 * The theme attribute holding the status bar colour shown with this screen.
	 */
	open val statusBarColor: Int
		get() = android.R.attr.statusBarColor

	/**
	 * A screen whose content must exist whenever this screen is shown.
	 */
	open val dependency: Screen?
		get() = null

	/**
	 * The tag this screen's content is added under.
	 */
	fun getTag(): String
	{
		return if (historyTagBehavior == ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG)
			historyTag ?: name
		else
			"$name@${System.identityHashCode(this)}"
	}

	override fun equals(other: Any?): Boolean
	{
		return this === other || other is Screen &&
			historyTagBehavior == ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG &&
			other.historyTagBehavior == ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG &&
			getTag() == other.getTag()
	}

	override fun hashCode(): Int
	{
		return if (historyTagBehavior == ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG)
			getTag().hashCode()
		else
			System.identityHashCode(this)
	}
}
