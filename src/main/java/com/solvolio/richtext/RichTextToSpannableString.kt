/*
 * Turns a rich-text XML string into styled Android text. The serializer reads the XML into a flat
 * list of elements, and parse walks that list once: each run is appended as a SpannableString
 * carrying style spans, each paragraph start adds a newline, and each media element adds a
 * one-character placeholder image. A single flag carried across the loop drops runs that follow a
 * popup link until an end element turns them back on. spannableStringFromRichText passes the
 * resulting builder through TextUtils.concat and returns it as a CharSequence.
 */
package com.solvolio.richtext

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.TextUtils.concat
import android.text.style.DynamicDrawableSpan.ALIGN_BASELINE
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.UnderlineSpan

import androidx.core.content.ContextCompat

import com.solvolio.commonlogos.ResourceRichTextUtility.getDefaultResourceSerializer
import com.solvolio.digitallibrary.RichTextResourcePopupLink
import com.solvolio.sharedresourcedisplay.R
import com.solvolio.utility.android.ApplicationUtility.getApplicationContext

object RichTextToSpannableString {
    /**
     * One serializer is created when the object is first used, and every call shares it.
     */
    val serializer: RichTextSerializer = getDefaultResourceSerializer()

    fun spannableStringFromRichText(richTextString: String): CharSequence {
        val richTextList = serializer.readRichTextFromXml(richTextString, null)
        return concat(parse(richTextList))
    }

    fun parse(richTextElementList: List<RichTextElement>): SpannableStringBuilder {
        // Starts true so that runs before any popup link are kept. It is set false by a popup link
        // and set true again by a RichTextEndElement.
        var newParagraph = true
        val outputText = SpannableStringBuilder()
        for (richText in richTextElementList) {
            if (richText is RichTextResourcePopupLink) {
                // runs following a popup link are skipped until the next end element
                newParagraph = false
                continue
            }
            if (richText is RichTextRun) {
                if (!newParagraph) continue
                // A span object stands at one place in the builder, so each run gets its own.
                val bold = StyleSpan(Typeface.BOLD)
                val italic = StyleSpan(Typeface.ITALIC)
                val boldItalic = StyleSpan(Typeface.BOLD_ITALIC)
                val normal = StyleSpan(Typeface.NORMAL)
                val underline = UnderlineSpan()
                val superscript = SuperscriptSpan()
                val subscript = SubscriptSpan()
                val shrink = RelativeSizeSpan(SMALL_SIZE)
                val startIndex = 0
                var runText = richText.text ?: ""
                val runBold = richText.fontBold ?: false
                val runItalic = richText.fontItalic ?: false
                val runUnderline = richText.hasUnderline ?: false
                // The variant name is matched case-insensitively as a substring, so a name such as
                // "Superscript" counts. Superscript is tested first below, so a run can never get
                // both effects.
                val runIsSuperscript = richText.fontVariant?.name?.contains("superscript", true) ?: false
                val runIsSubscript = richText.fontVariant?.name?.contains("subscript", true) ?: false

                val spanText = SpannableString(runText)

                // Superscript and subscript exclude each other. Either one also shrinks the run
                // with the same 0.75 relative size.
                if (runIsSuperscript) {
                    spanText.setSpan(superscript, startIndex, runText.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                    spanText.setSpan(shrink, startIndex, runText.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                } else if (runIsSubscript) {
                    spanText.setSpan(subscript, startIndex, runText.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                    spanText.setSpan(shrink, startIndex, runText.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                // now do the font bold, italic, and boldItalic
                if (runBold && runItalic) {
                    spanText.setSpan(boldItalic, startIndex, runText.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                } else if (runBold) {
                    spanText.setSpan(bold, startIndex, runText.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                } else if (runItalic) {
                    spanText.setSpan(italic, startIndex, runText.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    spanText.setSpan(normal, startIndex, runText.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                //is it underlined
                if (runUnderline) {
                    spanText.setSpan(underline, startIndex, runText.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                // The spans set on spanText come along with its text into the builder, at the new
                // position.
                outputText.append(spanText)
            } else if (richText is RichTextParagraph) {
                /*
                need to handle the start of a paragraph
                 */
                if (!outputText.isBlank() && !outputText.endsWith("\n")) {
                    outputText.append("\n")
                }
            } else if (richText is RichTextUriMedia) {
                // richTextUriMedia is an ImageSpan that needs to have content to match its size
                // Do a placeholder and then set the span as align baseline
                val startIndex = 0
                // An ImageSpan draws in place of the characters it covers, so one character of
                // text is needed to hold it.
                val spanText = SpannableString(" ") //placeholder

                //set the drawable
                val drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.image_placeholder)
                // ImageSpan sizes itself from the drawable's bounds, so the bounds are set to the
                // drawable's intrinsic size.
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                // Throws NullPointerException if the placeholder drawable cannot be loaded.
                val imageSpan = ImageSpan(drawable!!, ALIGN_BASELINE)
                spanText.setSpan(imageSpan, startIndex, 1, SPAN_INCLUSIVE_EXCLUSIVE)

                outputText.append(spanText)
            } else if ((richText is RichTextEndElement)) {
                newParagraph = true
            }
        }
        return outputText
    }

    /**
     * Shrinks superscript and subscript runs to three quarters of the surrounding text size.
     */
    private const val SMALL_SIZE: Float = 0.75f
}
