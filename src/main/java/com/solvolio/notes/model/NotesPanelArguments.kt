/*
 * Reading-panel arguments that carry a screen string and an optional id for the notes panel.
 */
package com.solvolio.notes.model

import com.solvolio.commonlogos.reading.ReadingPanelArguments

data class NotesPanelArguments(val screen: String, val id: String?) : ReadingPanelArguments()
