/*
 * Turns a note style DTO into resolved drawing values: missing color, highlight and indicator get
 * defaults, and the constructor then looks up background, foreground and color resource ids
 * through NoteIcon. The companion getters and factories each build a DTO with fixed settings and
 * pass it to that same constructor. Resource ids are computed only during construction, so later
 * assignments to color or indicator leave them unchanged.
 */
package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.lansavio.notesapi.v1.models.NoteStyleDto
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupPalette
import com.solvolio.utility.android.ApplicationUtility

class NoteIconStyle {
    var color: NoteColor
    var highlight: NoteHighlight
    var indicator: NoteIndicator
    val markupStyle: String

    var indicatorBackground = 0

    var indicatorForeground = 0

    var colorResource = 0

    constructor(style: NoteStyleDto) {
        color = style.color ?: NoteColor.YELLOW
        highlight = style.highlight ?: NoteHighlight.NONE
        indicator = style.indicator ?: NoteIndicator.HIDDEN
        // A null, empty or whitespace-only markup style is stored as the empty string, so
        // markupStyle is never null.
        markupStyle = if (style.markupStyle.isNullOrBlank()) "" else style.markupStyle

        // These lookups must run after the defaults above, because they read the already-defaulted
        // indicator and color rather than the nullable DTO fields.
        setIndicatorBackground(indicator)
        setIndicatorForeground(indicator, color)
        setColorResource(color)
    }

    private fun setIndicatorBackground(indicator: NoteIndicator) {
        indicatorBackground = NoteIcon.getBackgroundResource(indicator)
    }

    private fun setIndicatorForeground(indicator: NoteIndicator, color: NoteColor) {
        indicatorForeground = NoteIcon.getForegroundResource(indicator, color)
    }

    private fun setColorResource(color: NoteColor) {
        colorResource = NoteIcon.getColor(color)
    }

    companion object {
        /**
         * Each access builds a new instance: a boxed indicator, yellow, no highlight and no markup
         * style.
         */
        val defaultStyle: NoteIconStyle
            get() {
                val styleDto = NoteStyleDto.Builder().apply {
                    setIndicator(NoteIndicator.BOX)
                    setColor(NoteColor.YELLOW)
                    setHighlight(NoteHighlight.NONE)
                    setMarkupStyle("")
                }.build()
                return NoteIconStyle(styleDto)
            }

        /**
         * Same settings as defaultStyle except that the indicator is hidden.
         */
        val emptyStyle: NoteIconStyle
            get() {
                val styleDto = NoteStyleDto.Builder().apply {
                    setIndicator(NoteIndicator.HIDDEN)
                    setColor(NoteColor.YELLOW)
                    setHighlight(NoteHighlight.NONE)
                    setMarkupStyle("")
                }.build()
                return NoteIconStyle(styleDto)
            }

        /**
         * Each access asks the highlighting manager for its currently active markup style, so the
         * result changes with the user's latest highlight choice; this needs the application
         * context to be available.
         */
        val recentStyle: NoteIconStyle
            get() {
                val styleDtoBuilder = NoteStyleDto.Builder().apply {
                    setIndicator(NoteIndicator.BOX)
                    setColor(NoteColor.YELLOW)
                    setHighlight(NoteHighlight.CUSTOM)
                }
                val highlightingManager = LogosServices.getHighlightingManager(
                    ApplicationUtility.getApplicationContext()
                )
                val activeMarkupStyle = highlightingManager.activeMarkupStyle
                // try to apply the most recently-selected highlight style, or the default fallback
                val stylePath = activeMarkupStyle?.stylePath
                    ?: VisualMarkupPalette.getFallbackStyle().stylePath
                // The path is either the active style's path or the palette fallback's path; a
                // blank path is still reduced to "" by the constructor.
                styleDtoBuilder.setMarkupStyle(stylePath)
                val styleDto = styleDtoBuilder.build()
                return NoteIconStyle(styleDto)
            }

        /**
         * Builds a one-off style from the given indicator and color, with no highlight and no
         * markup style.
         */
        fun getTempStyle(noteIndicator: NoteIndicator, noteColor: NoteColor): NoteIconStyle {
            val styleDto = NoteStyleDto.Builder().apply {
                setIndicator(noteIndicator)
                setColor(noteColor)
                setHighlight(NoteHighlight.NONE)
                setMarkupStyle("")
            }.build()
            return NoteIconStyle(styleDto)
        }

        /**
         * Uses a boxed, yellow indicator and passes the given style string straight through as the
         * markup style.
         */
        fun getTempHighlightStyle(style: String, highlightStyle: NoteHighlight): NoteIconStyle {
            val styleDto = NoteStyleDto.Builder().apply {
                setIndicator(NoteIndicator.BOX)
                setColor(NoteColor.YELLOW)
                setHighlight(highlightStyle)
                setMarkupStyle(style)
            }.build()
            return NoteIconStyle(styleDto)
        }
    }
}
