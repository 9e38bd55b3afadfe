package com.solvolio.notes.model

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.lansavio.notesapi.v1.models.NoteHighlight
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.utility.android.ApplicationUtility

/**
 * Highlight styles of notes: the highlighting manager's palettes, and the icons and colours that show a
 * note's highlight. The app's own styles (highlight in the note colour, no highlight) have icons; user
 * styles are drawn with their markup.
 */
object NoteHighlightIcon {
    /**
     * The icon of [style], or -1 for a user style when [systemStylesOnly] (then its markup is drawn instead).
     */
    @DrawableRes
    fun getHighlightResource(style: VisualMarkupNamedStyle, systemStylesOnly: Boolean): Int = when {
        VisualMarkupInternalStyle.isInternalHighlightStyle(style) -> R.drawable.ic_highlight_marker
        VisualMarkupInternalStyle.isInternalNoHighlightStyle(style) -> R.drawable.ic_highlight_none
        systemStylesOnly -> -1
        else -> R.drawable.ic_highlight_custom
    }

    /**
     * The icon of a note's highlight, or -1 for a user style when [systemStylesOnly].
     */
    @DrawableRes
    fun getHighlightResource(noteIconStyle: NoteIconStyle, systemStylesOnly: Boolean): Int = when (noteIconStyle.highlight) {
        NoteHighlight.HIGHLIGHT -> R.drawable.ic_highlight_marker
        NoteHighlight.CUSTOM -> if (systemStylesOnly) -1 else R.drawable.ic_highlight_custom
        else -> R.drawable.ic_highlight_none
    }

    /**
     * The icon of a note's highlight in a notes list, or 0 when the note has no highlight.
     */
    @DrawableRes
    fun getHighlightResourceForList(noteIconStyle: NoteIconStyle): Int =
        if (noteIconStyle.highlight == NoteHighlight.NONE) 0 else getHighlightResource(noteIconStyle, false)

    /**
     * True when the highlight icon sits on a box in the note's colour (the highlight in the note colour).
     */
    fun setBackgroundColor(noteIconStyle: NoteIconStyle): Boolean = noteIconStyle.highlight == NoteHighlight.HIGHLIGHT

    /**
     * The colour a list row is tinted with for a note in user style [markupStyle], or 0 when the style is unknown.
     */
    @ColorRes
    fun getHighlightBackgroundColorResource(markupStyle: String): Int {
        if (markupStyle.isBlank()) return 0
        val style = LogosServices.getHighlightingManager(ApplicationUtility.getApplicationContext()).getStyleByStylePath(markupStyle)
        return if (style != null) R.color.note_highlight_custom_background else 0
    }

    /**
     * The titles of the highlighting manager's palettes, in its order.
     */
    fun getPalettes(context: Context): List<String> =
        LogosServices.getHighlightingManager(context).palettes.map { it.title }

    /**
     * Each palette's styles under its title, in the palettes' order.
     */
    fun getPaletteMap(context: Context): Map<String, List<VisualMarkupNamedStyle>> {
        val paletteMap = LinkedHashMap<String, List<VisualMarkupNamedStyle>>()
        for (palette in LogosServices.getHighlightingManager(context).palettes) {
            paletteMap[palette.title] = palette.styles
        }
        return paletteMap
    }

    /**
     * The styles of the palette titled [paletteTitle]; empty when there is none.
     */
    fun getMarkupStyle(paletteTitle: String, context: Context): List<VisualMarkupNamedStyle> =
        getPaletteMap(context)[paletteTitle] ?: emptyList()

    /**
     * The style a note is highlighted with: the app's highlight or no-highlight style, or its user style by path.
     */
    fun getHighlightStyle(context: Context, noteIconStyle: NoteIconStyle): VisualMarkupNamedStyle? {
        val highlightingManager = LogosServices.getHighlightingManager(context)
        val styles = highlightingManager.palettes.flatMap { it.styles }
        return when (noteIconStyle.highlight) {
            NoteHighlight.HIGHLIGHT -> styles.firstOrNull { VisualMarkupInternalStyle.isInternalHighlightStyle(it) }
            NoteHighlight.CUSTOM -> highlightingManager.getStyleByStylePath(noteIconStyle.markupStyle)
            else -> styles.firstOrNull { VisualMarkupInternalStyle.isInternalNoHighlightStyle(it) }
        }
    }
}
