package com.solvolio.workspace

import com.solvolio.navigation.AppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.ParametersDictionary
import com.solvolio.workspace.model.WorkspaceManager

class AddWorksheetCallback(
	private val fragment: WorkspaceEditorFragment,
	private val index: Int
) : (Any) -> Unit {

	/**
	 * Navigates back before adding. Input that is not a String, ParametersDictionary or AppCommand
	 * gives null, so nothing is added.
	 */
	override fun invoke(worksheetCommand: Any) {

		// Get the screen navigator.
		val screenNavigator = ScreenNavigator.get(fragment.context)

		// Dismiss the library.
		screenNavigator?.goBack()

		// We can be passed many things.
		val commandDefinition = when (worksheetCommand) {
			is String -> worksheetCommand
			is ParametersDictionary -> worksheetCommand.toString()
			is AppCommand -> worksheetCommand.save().toString()
			else -> null
		}

		// Add the command to the worksheet if we found one.
		if (commandDefinition != null) {
			// Posting defers the add to a later UI loop pass after goBack. If the fragment has no
			// view, the command is dropped.
			fragment.view?.post {

				WorkspaceManager.addWorksheet(index, commandDefinition, true)
			}
		}
	}
}
