/*
 * Turns a NoteColor into a displayable color in two steps: getColorResource looks the value up in
 * a fixed table of color resource IDs, and getColor resolves that ID against the application
 * context to a packed ARGB integer. The singleton holds no mutable state; its table is built once,
 * when the object is first used. Callers that need a resource ID use getColorResource, while code
 * that paints directly uses getColor.
 */
package com.solvolio.notes.model

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.lansavio.notesapi.v1.models.NoteColor
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ApplicationUtility

object NotesToolColorUtil {

    /**
     * A map between [NoteColor] and actual color resources
     */
    private val colorMap = mapOf(
        NoteColor.DARKGRAY to R.color.note_icon_color_darkgray,
        NoteColor.GRAY to R.color.note_icon_color_gray,
        NoteColor.LIGHTGRAY to R.color.note_icon_color_lightgray,
        NoteColor.PALEGRAY to R.color.note_icon_color_palegray,

        NoteColor.DARKRED to R.color.note_icon_color_darkred,
        NoteColor.RED to R.color.note_icon_color_red,
        NoteColor.LIGHTRED to R.color.note_icon_color_lightred,
        NoteColor.PALERED to R.color.note_icon_color_palered,

        NoteColor.DARKORANGE to R.color.note_icon_color_darkorange,
        NoteColor.ORANGE to R.color.note_icon_color_orange,
        NoteColor.LIGHTORANGE to R.color.note_icon_color_lightorange,
        NoteColor.PALEORANGE to R.color.note_icon_color_paleorange,

        NoteColor.DARKYELLOW to R.color.note_icon_color_darkyellow,
        NoteColor.YELLOW to R.color.note_icon_color_yellow,
        NoteColor.LIGHTYELLOW to R.color.note_icon_color_lightyellow,
        NoteColor.PALEYELLOW to R.color.note_icon_color_paleyellow,

        NoteColor.DARKGREEN to R.color.note_icon_color_darkgreen,
        NoteColor.GREEN to R.color.note_icon_color_green,
        NoteColor.LIGHTGREEN to R.color.note_icon_color_lightgreen,
        NoteColor.PALEGREEN to R.color.note_icon_color_palegreen,

        NoteColor.DARKBLUE to R.color.note_icon_color_darkblue,
        NoteColor.BLUE to R.color.note_icon_color_blue,
        NoteColor.LIGHTBLUE to R.color.note_icon_color_lightblue,
        NoteColor.PALEBLUE to R.color.note_icon_color_paleblue,

        NoteColor.DARKPURPLE to R.color.note_icon_color_darkpurple,
        NoteColor.PURPLE to R.color.note_icon_color_purple,
        NoteColor.LIGHTPURPLE to R.color.note_icon_color_lightpurple,
        NoteColor.PALEPURPLE to R.color.note_icon_color_palepurple,

        NoteColor.DARKVIOLET to R.color.note_icon_color_darkviolet,
        NoteColor.VIOLET to R.color.note_icon_color_violet,
        NoteColor.LIGHTVIOLET to R.color.note_icon_color_lightviolet,
        NoteColor.PALEVIOLET to R.color.note_icon_color_paleviolet
    )

    /**
     * Return the actual color from the specified [noteColor]
     */
    @ColorInt
    fun getColor(noteColor: NoteColor): Int {
        // Resolves through the application context rather than an activity's, and ContextCompat
        // covers the API-level difference in how Resources.getColor is called.
        return ContextCompat.getColor(
            ApplicationUtility.getApplicationContext(),
            getColorResource(noteColor)
        )
    }

    /**
     * Return a color resource
     */
    @ColorRes
    fun getColorResource(noteColor: NoteColor): Int {
        // A NoteColor with no entry in the eight-hue, four-shade table yields 0, a value Android
        // never assigns to a real resource.
        return colorMap[noteColor] ?: 0
    }
}
