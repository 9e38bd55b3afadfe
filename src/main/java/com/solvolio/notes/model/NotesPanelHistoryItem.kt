/*
 * Records a visit to the notes reading panel so the visit can be restored later. The item carries
 * NotesPanelArguments, which are either passed in directly or rebuilt from a saved
 * ParametersDictionary through NotesAppCommand. Saving writes the command's parameters plus a
 * PanelKind entry. The second constructor reads these back through the same NotesAppCommand load
 * and conversion. The companion LOADER builds items from saved dictionaries.
 */
package com.solvolio.notes.model

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoader
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.navigation.NotesAppCommand
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ContextUtility

/**
 * The history item for the notes reading panel.
 */
class NotesPanelHistoryItem : ReadingPanelHistoryItem {
    private val panelKind: ReadingPanelKind = ReadingPanelKind.NOTES_TNG
    private var notesPanelArguments: NotesPanelArguments

    // Use the first constructor for the initial creation of the item. Use the
    // second constructor when creating the item from saved settings.
    constructor(historyTitle: String, worksheetSectionId: String, navigationId: Int, navigationSource: NavigationSource, notesPanelArguments: NotesPanelArguments) :
        super(historyTitle, worksheetSectionId, navigationId, navigationSource) {
        this.notesPanelArguments = notesPanelArguments
    }

    constructor(params: ParametersDictionary):
        super(params) {
        val command = NotesAppCommand()
        command.load(params)
        this.notesPanelArguments = command.toNotesPanelArguments()
    }

    override fun canNavigate() : Boolean {
        // A null or empty screen in the arguments makes the item non-navigable.
        return !notesPanelArguments.screen.isNullOrEmpty()
    }

    override fun getReadingFeatureArguments() = ReadingFeatureArguments(panelKind, notesPanelArguments, worksheetSectionId)

    override fun getIcon(themedContext: Context?): Drawable? {
        // A null context throws here because of the force unwrap. If the drawable is missing, icon
        // is null and the tint step is skipped.
        val icon = ResourcesCompat.getDrawable(themedContext!!.resources, R.drawable.ic_menu_notes, null)
        icon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            ContextUtility.obtainStyledColorAttribute(themedContext, R.attr.historyItemIconTintColor),
            BlendModeCompat.MODULATE)
        return icon
    }

    override fun getName(): String
        = "NotesPanelHistoryItem"

    /**
     * The base entries are written first, then the command's parameters, then PanelKind as the
     * enum name, the same form the LOADER fallback writes.
     */
    override fun saveToParametersDictionaryCore(dictionary: ParametersDictionary) {
        super.saveToParametersDictionaryCore(dictionary)
        dictionary.putAll(NotesAppCommand(notesPanelArguments).save())
        dictionary.put("PanelKind", panelKind.name)
    }

    companion object {
        @JvmStatic
        val LOADER = object : ReadingPanelHistoryItemLoader("NotesPanelHistoryItem") {
            override fun load(params: ParametersDictionary?): ReadingPanelHistoryItem {
                // A null dictionary still produces an item, built from a dictionary that holds
                // only the PanelKind entry.
                return params?.let { NotesPanelHistoryItem(it) }
                    ?: NotesPanelHistoryItem(ParametersDictionary("PanelKind", ReadingPanelKind.NOTES_TNG.name))
            }
        }
    }
}
