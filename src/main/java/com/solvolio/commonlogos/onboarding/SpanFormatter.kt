/*
 * Replaces each format specifier in place inside a SpannableStringBuilder, so the format's spans
 * stay on the text around it. A Spanned argument for %s goes in as it is, spans included, and
 * every other argument goes through String.format.
 */
package com.solvolio.commonlogos.onboarding

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import java.util.Locale
import java.util.regex.Pattern

/**
 * String.format for styled text: the spans of the format and of Spanned arguments are kept.
 */
object SpanFormatter {
    private val FORMAT_SPECIFIER = Pattern.compile("%(\\d+\\$)?([-#+ 0,(<]*)?(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])")

    @JvmStatic
    fun format(format: CharSequence, vararg args: Any?): SpannedString {
        val out = SpannableStringBuilder(format)
        var start = 0
        var nextArgument = 0
        while (start < out.length) {
            val matcher = FORMAT_SPECIFIER.matcher(out)
            if (!matcher.find(start)) break
            val index = matcher.group(1)
            val conversion = matcher.group(6)
            val replacement: CharSequence = when (conversion) {
                "%" -> "%"
                "n" -> "\n"
                else -> {
                    // An explicit index is 1-based, so "%2$s" reads args[1]. Without one,
                    // arguments are used in order. An index beyond the arguments throws.
                    val argument = args[if (index == null) nextArgument++ else index.dropLast(1).toInt() - 1]
                    if (conversion == "s" && argument is Spanned) {
                        argument
                    } else {
                        // The index is cut off because only this one argument is passed, so
                        // "%1$.2f" is formatted as "%.2f".
                        val specifier = "%" + matcher.group(0).substring(1 + (index?.length ?: 0))
                        String.format(Locale.getDefault(), specifier, argument)
                    }
                }
            }
            out.replace(matcher.start(), matcher.end(), replacement)
            // The search resumes after the inserted text, so a "%" inside a replacement is never
            // read as a specifier.
            start = matcher.start() + replacement.length
        }
        return SpannedString(out)
    }
}
