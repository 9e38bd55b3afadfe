package com.solvolio.navigation

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.notes.model.NotesPanelArguments
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.utility.ParametersDictionary

/**
 * Opens a notes tool screen, and for a note or notebook screen its id, in a "NotesTNG" section.
 */
class NotesAppCommand(
	var screen: String = NotesScreenType.MAIN_CATEGORIES.name,
	var id: String? = null
) : AppCommand("NotesTNG") {

	constructor(notesPanelArguments: NotesPanelArguments) : this(notesPanelArguments.screen, notesPanelArguments.id)

	fun toNotesPanelArguments(): NotesPanelArguments {
		return NotesPanelArguments(screen, id)
	}

	override fun loadCore(parameters: ParametersDictionary) {
		// The saved history lists the screens from the top level down; the last one is shown.
		screen = parameters["NotesScreenHistory"]?.split(",")?.last() ?: NotesScreenType.MAIN_CATEGORIES.name
		id = parameters["NotesId"]
	}

	override fun saveCore(parameters: ParametersDictionary) {
		parameters["NotesScreenHistory"] = screen
		parameters["NotesId"] = id
	}

	/**
	 * A note goes to the notes section that already exists; any other screen opens a new worksheet.
	 */
	override fun executeCore() {
		CommonLogosServices.getWorkspaceManager().goToNotesWorksheet(save().toString())
	}

	override fun canExecuteCore(): Boolean = true
}
