/*
 * Turns one note's stored description into visual markup on a ResourceMarkupTarget.
 * addTextRangeMarkup is the entry point: unless the note's indicator is Hidden, it first adds an
 * inserted indicator, then adds at most one styling markup chosen by the note's markup kind, both
 * over the note's text range. The indicator comes from createNoteIndicatorMarkup, which wraps a
 * link to the note around an image whose URI createIndicatorUri builds from the note's kind and
 * color. Everything lives in a companion object with no state, and @JvmStatic lets Java callers
 * invoke these as plain static methods.
 */
package com.solvolio.digitallibrary.visualmarkup.notes

import android.net.Uri
import android.util.Log

import androidx.core.graphics.ColorUtils

import com.google.common.collect.Lists
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.notes.NoteEmbeddedResourceDisplayUri
import com.solvolio.digitallibrary.visualmarkup.BorderResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.LineOptions
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTextRange
import com.solvolio.digitallibrary.visualmarkup.TextEffect
import com.solvolio.digitallibrary.visualmarkup.TextEffectResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.TextInsertResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.TextInsertResourceMarkupPlacement
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupPalette
import com.solvolio.documents.contracts.notes.NoteIndicatorKind
import com.solvolio.documents.contracts.notes.NoteInfo
import com.solvolio.documents.contracts.notes.NoteMarkupKind
import com.solvolio.richtext.RichTextElement
import com.solvolio.richtext.RichTextEndElement
import com.solvolio.richtext.RichTextUriLink
import com.solvolio.richtext.RichTextUriMedia
import com.solvolio.utility.android.ApplicationUtility

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class NotesVisualFilterUtility {
    companion object {
        private const val logTag: String = "NotesVisualFilterUtil"

        @JvmStatic
        fun addTextRangeMarkup(target: ResourceMarkupTarget, noteInfo: NoteInfo) {
            // Hidden notes get no indicator, but they still get their markup-kind styling below.
            if (noteInfo.indicatorKind != NoteIndicatorKind.Hidden) {
                target.addMarkupRange(ResourceMarkupTextRange(
                        textRange = noteInfo.textRange,
                        resourceMarkup = createNoteIndicatorMarkup(noteInfo)
                ))
            }

            // Each branch adds at most one range. None and unrecognised kinds add nothing, so a
            // note may end up with no markup at all.
            when (noteInfo.markupKind) {
                NoteMarkupKind.None -> {
                    // Do nothing.
                }
                NoteMarkupKind.Underline -> {
                    val lineMarkup = BorderResourceMarkup(
                            color = noteInfo.color,
                            lineWidth = 1.0f,
                            lineOptions = LineOptions.Underline.value,
                            lineStyle = 1)
                    target.addMarkupRange(ResourceMarkupTextRange(
                            textRange = noteInfo.textRange,
                            resourceMarkup = lineMarkup))
                }
                // Built the same way as Underline; the only difference is lineStyle 2 instead of
                // 1.
                NoteMarkupKind.DoubleUnderline -> {
                    val lineMarkup = BorderResourceMarkup(
                            color = noteInfo.color,
                            lineWidth = 1.0f,
                            lineOptions = LineOptions.Underline.value,
                            lineStyle = 2)
                    target.addMarkupRange(ResourceMarkupTextRange(
                            textRange = noteInfo.textRange,
                            resourceMarkup = lineMarkup))
                }
                NoteMarkupKind.Glow -> {
                    val glowMarkup = TextEffectResourceMarkup(
                            color = noteInfo.color,
                            intensity = 0.0f,
                            effect = TextEffect.Glow)
                    target.addMarkupRange(ResourceMarkupTextRange(
                            textRange = noteInfo.textRange,
                            resourceMarkup = glowMarkup))
                }
                NoteMarkupKind.Highlight -> {
                    // Replaces the alpha channel with 80 out of 255 while keeping the RGB, so
                    // opaque yellow 0xFFFFFF00 becomes 0x50FFFF00.
                    val color = ColorUtils.setAlphaComponent(noteInfo.color, 80)
                    val glowMarkup = TextEffectResourceMarkup(
                            color = color,
                            intensity = 0.0f,
                            effect = TextEffect.Highlight)
                    target.addMarkupRange(ResourceMarkupTextRange(
                            textRange = noteInfo.textRange,
                            resourceMarkup = glowMarkup))

                }
                // Looks up a named style through the highlighting manager. If the note has no
                // style path, or the lookup finds no style or no markup, the palette's fallback
                // style is used instead.
                NoteMarkupKind.Custom -> {
                    var resourceMarkup: ResourceMarkup? = null
                    (noteInfo.markupStylePath)?.let { stylePath ->
                        LogosServices.getHighlightingManager(ApplicationUtility.getApplicationContext()).let {
                            resourceMarkup = it.getStyleByStylePath(stylePath)?.resourceMarkup
                        }
                    }
                    if (resourceMarkup == null) {
                        // We failed to render custom highlighting mode.
                        resourceMarkup = VisualMarkupPalette.getFallbackStyle().resourceMarkup
                    }
                    target.addMarkupRange(ResourceMarkupTextRange(
                            textRange = noteInfo.textRange,
                            resourceMarkup = resourceMarkup!!)
                    )

                }
                else -> {
                    // This is only a debug log; nothing is drawn for this note.
                    Log.d(logTag, "Unknown markup kind: ${noteInfo.markupKind}")
                }
            }
        }

        @JvmStatic
        fun createNoteIndicatorMarkup(noteInfo: NoteInfo): TextInsertResourceMarkup {
            val linkElement = RichTextUriLink().also {
                it.setUri(NoteEmbeddedResourceDisplayUri(noteInfo.noteId).toUri())
                it.isLink = true
            }

            // May be null if encoding fails; the media element receives that value as it is.
            val noteIndicatorImageUri = createIndicatorUri(noteInfo)

            val mediaElement = RichTextUriMedia().also {
                it.uri = noteIndicatorImageUri
            }

            val richTextElementList = Lists.newArrayList<RichTextElement>(
                    linkElement,
                    mediaElement,
                    RichTextEndElement.instance
            )

            return TextInsertResourceMarkup(richTextElementList, TextInsertResourceMarkupPlacement.Before)
        }

        @JvmStatic
        fun createIndicatorUri(noteInfo: NoteInfo): Uri? {
            val kind: String
            val color: String
            try {
                kind = URLEncoder.encode(noteInfo.indicatorKind.toString(), "UTF-8");
                // With %x an Int prints as unsigned two's-complement hex with no padding:
                // 0xFFFF0000 gives "#ffff0000", and 0x00FF00 gives "#ff00".
                val unencodedColor = java.lang.String.format("#%x",noteInfo.color)
                // Encoding turns "#" into "%23", so "#ffff0000" becomes "%23ffff0000" and cannot
                // be read as a URI fragment marker.
                color = URLEncoder.encode(unencodedColor, "UTF-8");
            } catch (e: UnsupportedEncodingException) {
                Log.e(logTag, "Failed to encode node indicator URI parameters with exception: ${e.message}")
                return null
            }
            // Both values are already encoded, so they are placed into the query string without
            // further escaping.
            val indicatorUriString = java.lang.String.format("logos-image://note/?kind=%s&color=%s",kind,color)
            val indicatorUri = Uri.parse(indicatorUriString)
            return indicatorUri
        }
    }
}
