/*
 * Carries the state of the Prayers screen (which screen, item id, parent id and the id navigated
 * from). It converts that state to and from PrayersFeatureArguments and a ParametersDictionary.
 * executeCore saves the state and hands it to the workspace manager, which reuses a matching
 * Prayers worksheet section when one exists and otherwise adds a worksheet.
 */
package com.solvolio.navigation

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.prayers.view.PrayersFeatureArguments
import com.solvolio.commonlogos.prayers.view.PrayersScreenType
import com.solvolio.utility.ParametersDictionary

class PrayersAppCommand(
	var screen: String = PrayersScreenType.PRAYER_LISTS.name,
	var id: String? = null,
	var parentId: String? = null,
	var navigatedFromId: String? = null
) : AppCommand("Prayers") {

	constructor(prayersFeatureArguments: PrayersFeatureArguments) : this(
		prayersFeatureArguments.screen,
		prayersFeatureArguments.id,
		prayersFeatureArguments.parentId,
		prayersFeatureArguments.navigatedFromId
	)

	fun toPrayersFeatureArguments(): PrayersFeatureArguments {
		return PrayersFeatureArguments(screen, id, parentId, navigatedFromId)
	}

	override fun loadCore(parameters: ParametersDictionary) {
		// A missing screen falls back to the prayer lists, so screen is never null after loading.
		screen = parameters["PrayersScreen"] ?: PrayersScreenType.PRAYER_LISTS.name
		id = parameters["PrayersId"]
		parentId = parameters["PrayersParentId"]
		navigatedFromId = parameters["PrayersNavigatedFromId"]
	}

	override fun saveCore(parameters: ParametersDictionary) {
		parameters.put("", "Prayers")
		parameters.put("PrayersScreen", screen)
		parameters.put("PrayersId", id)
		parameters.put("PrayersParentId", parentId)
		parameters.put("PrayersNavigatedFromId", navigatedFromId)
	}

	override fun executeCore() {
		val workspaceManager = CommonLogosServices.getWorkspaceManager()
		val section = workspaceManager.findSimilarWorksheetSectionOfType("Prayers")
		val savedStateValue = save().toString()

		if (section != null) {
			workspaceManager.updateAndGoToSection(section, savedStateValue)
		} else {
			workspaceManager.addWorksheet(savedStateValue, true)
		}
	}

	override fun canExecuteCore(): Boolean = true

	/**
	 * valueOf throws IllegalArgumentException when screen is not exactly the name of a
	 * PrayersScreenType constant, which a loaded value may fail to be.
	 */
	fun getScreenType(): PrayersScreenType {
		return PrayersScreenType.valueOf(screen)
	}
}
