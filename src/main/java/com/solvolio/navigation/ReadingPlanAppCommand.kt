/*
 * Holds where a reading plan should open (screen, plan id and title, session and reading index).
 * It converts that state between ReadingPlanFeatureArguments, a ParametersDictionary and the saved
 * string handed to the workspace manager. loadCore accepts two parameter shapes: a deep link keyed
 * by Id, and the full set that saveCore writes. executeCore saves the current state, then either
 * updates a similar existing worksheet section and goes to it, or adds a new worksheet.
 */
package com.solvolio.navigation

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.readingplan.view.ReadingPlanFeatureArguments
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.utility.ParametersDictionary

class ReadingPlanAppCommand(
	private var screen: String = ReadingPlanScreenType.READING_PLAN_DOCUMENT.name,
	private var readingPlanId: String? = null,
	private var readingPlanTitle: String? = null,
	private var sessionIndex: Int = 0,
	private var readingIndex: Int = NOT_SPECIFIC
) : AppCommand("ReadingPlan2") {

	/**
	 * Builds from the defaults first, then lets load overwrite them from the given settings.
	 */
	constructor(settings: ParametersDictionary) : this() {
		load(settings)
	}

	constructor(readingPlanFeatureArguments: ReadingPlanFeatureArguments) : this(
		readingPlanFeatureArguments.screen,
		readingPlanFeatureArguments.readingPlanId,
		readingPlanFeatureArguments.readingPlanTitle,
		readingPlanFeatureArguments.sessionIndex,
		readingPlanFeatureArguments.readingIndex
	)

	fun toReadingPlanFeatureArguments(): ReadingPlanFeatureArguments {
		return ReadingPlanFeatureArguments(screen, readingPlanId, readingPlanTitle, sessionIndex, readingIndex)
	}

	override fun loadCore(parameters: ParametersDictionary) {
		// For a deep link, sessionIndex and readingIndex are not read and keep their current
		// values, such as 0 and -1 on a freshly built command.
		if (parameters.containsKey(keyIdDeepLink)) {
			// A deep link always opens the main reading plan screen.
			screen = ReadingPlanScreenType.READING_PLAN_DOCUMENT.name
			readingPlanId = parameters[keyIdDeepLink]
			readingPlanTitle = parameters[keyTitle]
		} else {
			screen = parameters[keyReadingPlanScreen]
				?: ReadingPlanScreenType.READING_PLAN_DOCUMENT.name
			readingPlanId = parameters[keyReadingPlanId]
			readingPlanTitle = parameters[keyTitle]
			// toInt throws NumberFormatException on non-numeric text, and a missing key gives the
			// default: for example, SessionIndex "3" gives 3, and no ReadingIndex gives -1.
			sessionIndex = parameters[keySessionIndex]?.toInt() ?: 0
			readingIndex = parameters[keyReadingIndex]?.toInt() ?: NOT_SPECIFIC
		}
	}

	override fun saveCore(parameters: ParametersDictionary) {
		parameters.put("", appName)
		parameters.put(keyReadingPlanScreen, screen)
		parameters.put(keyReadingPlanId, readingPlanId)
		parameters.put(keyTitle, readingPlanTitle)
		// The indexes are stored as text, the form that loadCore parses back with toInt.
		parameters.put(keySessionIndex, sessionIndex.toString())
		parameters.put(keyReadingIndex, readingIndex.toString())
	}

	override fun executeCore() {
		val workspaceManager = CommonLogosServices.getWorkspaceManager()
		val section = workspaceManager.findSimilarWorksheetSectionOfType(appName)
		val savedStateValue = save().toString()

		if (section != null) {
			workspaceManager.updateAndGoToSection(section, savedStateValue)
		} else {
			workspaceManager.addWorksheet(savedStateValue, true)
		}
	}

	override fun canExecuteCore(): Boolean {
		return true
	}

	companion object {
		private const val NOT_SPECIFIC = -1
		private const val keyIdDeepLink = "Id"
		private const val appName = "ReadingPlan"
		private const val keyReadingPlanScreen = "ReadingPlanScreen"
		private const val keyReadingPlanId = "ReadingPlanId"
		private const val keyTitle = "title"
		private const val keySessionIndex = "SessionIndex"
		private const val keyReadingIndex = "ReadingIndex"
	}
}
