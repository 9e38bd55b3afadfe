package com.solvolio.notes.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.solvolio.commonlogos.R

/**
 * Drawables and colours of note indicator icons. The background is tinted with the note colour; the
 * foreground glyph is light on dark and full shades and dark on light and pale ones (and on yellow).
 */
object NoteIcon {
    private val shadePrefixesInOrder = listOf("DARK", "", "LIGHT", "PALE")
    private val huesInOrder = listOf("GRAY", "RED", "ORANGE", "YELLOW", "GREEN", "BLUE", "PURPLE", "VIOLET")

    @DrawableRes
    fun getBackgroundResource(indicator: NoteIndicator): Int = R.drawable.ic_menu_note_background_box

    @DrawableRes
    fun getForegroundResource(indicator: NoteIndicator, color: NoteColor): Int =
        if (useLightForegroundColor(color)) getLightForegroundResource(indicator) else getDarkForegroundResource(indicator)

    /**
     * The colour resource of [noteColor].
     */
    @ColorRes
    fun getColor(noteColor: NoteColor): Int = NotesToolColorUtil.getColorResource(noteColor)

    fun useLightForegroundColor(noteColor: NoteColor): Boolean =
        noteColor.name.startsWith("DARK") || (noteColor.name in huesInOrder && noteColor != NoteColor.YELLOW)

    /**
     * Same as for the NoteColor whose colour resource is [colorResource]; false for any other resource.
     */
    fun useLightForegroundColor(@ColorRes colorResource: Int): Boolean =
        NoteColor.values().firstOrNull { getColor(it) == colorResource }?.let { useLightForegroundColor(it) } ?: false

    /**
     * The 32 note colours row by row: the dark shades of the eight hues, then the full, light and pale ones.
     */
    fun getColorResourcesInShadeOrder(): List<NoteColorResource> =
        shadePrefixesInOrder.flatMap { shade ->
            huesInOrder.map { hue ->
                val noteColor = NoteColor.valueOf(shade + hue)
                NoteColorResource(noteColor, getColor(noteColor), false)
            }
        }

    /**
     * One icon per indicator shape, drawn in [color].
     */
    fun getIndicatorIconResources(color: NoteColor): List<NoteIconResource> =
        NoteIndicator.values().map { indicator ->
            NoteIconResource(
                noteIndicator = indicator,
                backgroundResource = getBackgroundResource(indicator),
                color = getColor(color),
                foregroundResourceLight = getLightForegroundResource(indicator),
                foregroundResourceDark = getDarkForegroundResource(indicator),
                useLightForeground = useLightForegroundColor(color),
                currentlySelected = false
            )
        }

    @DrawableRes
    private fun getLightForegroundResource(indicator: NoteIndicator): Int = when (indicator) {
        NoteIndicator.HIDDEN -> R.drawable.note_indicator_hidden_light
        else -> R.drawable.note_indicator_box_light
    }

    @DrawableRes
    private fun getDarkForegroundResource(indicator: NoteIndicator): Int = when (indicator) {
        NoteIndicator.HIDDEN -> R.drawable.note_indicator_hidden_dark
        else -> R.drawable.note_indicator_box_dark
    }
}
