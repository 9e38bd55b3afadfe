package com.solvolio.utility.android;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextEndElement;
import com.solvolio.richtext.RichTextFontVariant;
import com.solvolio.richtext.RichTextInterlinearRun;
import com.solvolio.richtext.RichTextParagraph;
import com.solvolio.richtext.RichTextRun;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.utility.WorkState;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between rich text (a list of rich text elements, or its XML form) and plain or styled
 * Android text.
 */
public final class RichText {
    /**
     * Superscript and subscript text is drawn at this fraction of the normal size.
     */
    private static final float SMALL_SIZE = 0.75f;

    /**
     * Makes rich text XML with one paragraph for each line of the plain text.
     */
    public static String fromPlainTextToRichTextParagraphs(String plainText) {
        List<RichTextElement> elements = new ArrayList<>();
        if (plainText != null) {
            for (String line : plainText.split("\r\n|\r|\n", -1)) {
                elements.add(new RichTextParagraph());
                if (!line.isEmpty()) {
                    elements.add(new RichTextRun(line));
                }
                elements.add(RichTextEndElement.instance);
            }
        }
        return RichTextSerializer.Companion.defaultInstance().writeRichTextToXml(elements);
    }

    /**
     * Reads a rich text XML fragment and renders it as styled text: bold, italic, underline,
     * superscript, subscript and colours become spans, and paragraphs start on new lines.
     * @param state cancels the conversion, or null for none
     * @return the styled text, or null if cancelled
     */
    public static CharSequence fromRichTextFragment(String richTextFragment, RichTextSerializer serializer,
            RichTextToSpannedSettings settings, WorkState state) {
        if (richTextFragment == null || richTextFragment.isEmpty()) {
            return "";
        }
        List<RichTextElement> elements = serializer.readRichTextFromXmlFragment(richTextFragment, null);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (RichTextElement element : elements) {
            if (state != null && state.isCancelled()) {
                return null;
            }
            if (element instanceof RichTextParagraph) {
                appendLineBreaks(builder, lineBreaksBeforeParagraph(builder, true));
            } else if (element instanceof RichTextRun) {
                appendStyledRun(builder, (RichTextRun) element);
            } else if (element instanceof RichTextInterlinearRun) {
                RichTextRun topLine = getTopLine((RichTextInterlinearRun) element);
                if (topLine != null) {
                    appendStyledRun(builder, topLine);
                }
            }
        }
        trimTrailingLineBreaks(builder);
        return builder;
    }

    /**
     * Renders the elements as plain text. Interlinear runs give their top line.
     * @param state cancels the conversion, or null for none
     * @return the text, or null if cancelled
     */
    public static String fromRichTextToPlainText(List<RichTextElement> richText, RichTextToPlainTextSettings settings,
            WorkState state) {
        StringBuilder builder = new StringBuilder();
        for (RichTextElement element : richText) {
            if (state != null && state.isCancelled()) {
                return null;
            }
            if (element instanceof RichTextParagraph) {
                appendLineBreaks(builder, lineBreaksBeforeParagraph(builder, settings.singleSpaced));
            } else if (element instanceof RichTextRun) {
                appendPlainRun(builder, (RichTextRun) element, settings);
            } else if (element instanceof RichTextInterlinearRun) {
                RichTextRun topLine = getTopLine((RichTextInterlinearRun) element);
                if (topLine != null) {
                    appendPlainRun(builder, topLine, settings);
                }
            }
        }
        trimTrailingLineBreaks(builder);
        return builder.toString();
    }

    /**
     * Chooses the text to put on the clipboard for a selection: the styled form of the rich text
     * when it says the same as the plain text (ignoring spacing), otherwise the plain text.
     */
    public static CharSequence createCharSequenceForCopyPaste(String plainText, String richText) {
        if (richText == null || richText.isEmpty()) {
            return plainText;
        }
        CharSequence styled = fromRichTextFragment(richText, RichTextSerializer.Companion.defaultInstance(),
                new RichTextToSpannedSettings(), null);
        if (plainText == null) {
            return styled;
        }
        if (styled instanceof Spanned && normalizeSpacing(styled).equals(normalizeSpacing(plainText))) {
            return styled;
        }
        return plainText;
    }

    private static void appendStyledRun(SpannableStringBuilder builder, RichTextRun run) {
        String text = run.getText();
        if (text == null || text.isEmpty()) {
            return;
        }
        int start = builder.length();
        builder.append(text);
        int end = builder.length();

        boolean bold = Boolean.TRUE.equals(run.getFontBold());
        boolean italic = Boolean.TRUE.equals(run.getFontItalic());
        if (bold || italic) {
            int style = bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : Typeface.ITALIC;
            builder.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (Boolean.TRUE.equals(run.getHasUnderline())) {
            builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (run.getFontVariant() == RichTextFontVariant.Superscript) {
            builder.setSpan(new SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new RelativeSizeSpan(SMALL_SIZE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (run.getFontVariant() == RichTextFontVariant.Subscript) {
            builder.setSpan(new SubscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new RelativeSizeSpan(SMALL_SIZE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (run.getForegroundColor() != null) {
            builder.setSpan(new ForegroundColorSpan(run.getForegroundColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (run.getBackgroundColor() != null) {
            builder.setSpan(new BackgroundColorSpan(run.getBackgroundColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void appendPlainRun(StringBuilder builder, RichTextRun run, RichTextToPlainTextSettings settings) {
        String text = run.getText();
        if (text == null) {
            return;
        }
        RichTextFontVariant variant = run.getFontVariant();
        if (settings.stripSuperscriptSubscript
                && (variant == RichTextFontVariant.Superscript || variant == RichTextFontVariant.Subscript)) {
            return;
        }
        builder.append(text);
    }

    private static RichTextRun getTopLine(RichTextInterlinearRun interlinearRun) {
        return interlinearRun.getLines().isEmpty() ? null : interlinearRun.getLines().get(0);
    }

    /**
     * How many line breaks start a new paragraph: none at the start of the text, else enough to end
     * with one (single spaced) or two (a blank line).
     */
    private static int lineBreaksBeforeParagraph(CharSequence text, boolean singleSpaced) {
        int length = text.length();
        if (length == 0) {
            return 0;
        }
        int wanted = singleSpaced ? 1 : 2;
        int existing = 0;
        while (existing < wanted && existing < length && text.charAt(length - 1 - existing) == '\n') {
            existing++;
        }
        return wanted - existing;
    }

    private static void appendLineBreaks(SpannableStringBuilder builder, int count) {
        for (int i = 0; i < count; i++) {
            builder.append('\n');
        }
    }

    private static void appendLineBreaks(StringBuilder builder, int count) {
        for (int i = 0; i < count; i++) {
            builder.append('\n');
        }
    }

    private static void trimTrailingLineBreaks(SpannableStringBuilder builder) {
        while (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.delete(builder.length() - 1, builder.length());
        }
    }

    private static void trimTrailingLineBreaks(StringBuilder builder) {
        while (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.setLength(builder.length() - 1);
        }
    }

    private static String normalizeSpacing(CharSequence text) {
        return text.toString().replaceAll("\\s+", " ").trim();
    }
}
