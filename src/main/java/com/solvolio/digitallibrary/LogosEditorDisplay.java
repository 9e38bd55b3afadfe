/*
 * Turns an EditText into a rich-text editor. Style commands read the ordered selection, add or
 * remove Android spans on the Editable, then send onStyleValuesChanged to the registered
 * listeners. Every text edit reaches them as onContentChanged through a TextWatcher, and the view
 * must call notifySelectionChanged itself for cursor moves. The static toSpannable and
 * toRichTextXml convert between element lists from RichTextSerializer and spanned text. Paragraphs
 * become newline-separated lines carrying paragraph spans for alignment and indent, runs become
 * character spans, data elements become RichTextDataSpan, and media become one object character
 * under a placeholder image span.
 */
package com.solvolio.digitallibrary;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.widget.EditText;

import com.solvolio.richtext.RichTextData;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextEndElement;
import com.solvolio.richtext.RichTextFontVariant;
import com.solvolio.richtext.RichTextFrameThickness;
import com.solvolio.richtext.RichTextInterlinearRun;
import com.solvolio.richtext.RichTextParagraph;
import com.solvolio.richtext.RichTextRun;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.richtext.RichTextUriMedia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The rich-text editor over an EditText: character styles and paragraph formats as Android spans, list items as
 * "• " / "1. " at the start of their paragraphs, and the text read from and written to rich-text XML through
 * RichTextSerializer (strikethrough, fonts and font sizes have no XML form and last only while editing).
 */
public final class LogosEditorDisplay {
    /**
     * Every type except ParagraphIndent maps to a span class through styleClass. ParagraphIndent
     * is handled separately, as a per-paragraph level.
     */
    public enum EStyleType {
        EStyleType_Bold,
        EStyleType_Italic,
        EStyleType_Underline,
        EStyleType_StrikeThrough,
        EStyleType_Superscript,
        EStyleType_Subscript,
        EStyleType_ParagraphIndent
    }

    /**
     * Toggle flips the style based on what is set at the selection start. Increment means on, or
     * one indent level more, and Decrement means off, or one level less.
     */
    public enum EContextualModifier {
        EContextualModifier_Toggle,
        EContextualModifier_Increment,
        EContextualModifier_Decrement
    }

    /**
     * Left is stored as the absence of an alignment span, not as a span of its own.
     */
    public enum EParagraphAlignment {
        EParagraphAlignment_Left,
        EParagraphAlignment_Center,
        EParagraphAlignment_Right
    }

    /**
     * List styles are kept as text prefixes at the start of a paragraph, not as spans.
     */
    public enum EParagraphListStyle {
        EParagraphListStyle_None,
        EParagraphListStyle_Bulleted,
        EParagraphListStyle_Numbered
    }

    /**
     * Callbacks run synchronously, on the calling thread, inside the call that caused them.
     */
    public interface EditorEventListener {
        void onContentChanged(LogosEditorDisplay editorDisplay);

        void onStyleValuesChanged(LogosEditorDisplay editorDisplay);

        void onCursorChanged(LogosEditorDisplay editorDisplay);

        void onSelectionChanged(LogosEditorDisplay editorDisplay);

        void onUndoRedoChanged(LogosEditorDisplay editorDisplay);
    }

    /**
     * A span over the text of a link or other rich-text data element; drawn as a link when the data is one.
     */
    public static final class RichTextDataSpan extends CharacterStyle {
        private final RichTextData m_data;

        public RichTextDataSpan(RichTextData data) {
            m_data = data;
        }

        public RichTextData getData() {
            return m_data;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Only links change the paint; other data elements draw as plain text.
            if (m_data.isLink()) {
                paint.setUnderlineText(true);
                paint.setColor(paint.linkColor);
            }
        }
    }

    /**
     * Holds the media element so that toRichTextXml can write it back. It is shown as a light grey
     * box sized from the media.
     */
    private static final class MediaSpan extends ImageSpan {
        private final RichTextUriMedia m_media;

        MediaSpan(RichTextUriMedia media) {
            super(placeholder(media), ImageSpan.ALIGN_BASELINE);
            m_media = media;
        }

        private static ColorDrawable placeholder(RichTextUriMedia media) {
            ColorDrawable drawable = new ColorDrawable(Color.LTGRAY);
            // A width of 1000 becomes 600 and a missing one becomes 100; the int cast drops any
            // fraction.
            int width = media.getWidth() != null ? (int) Math.min(media.getWidth(), MAX_IMAGE_SIZE) : DEFAULT_IMAGE_SIZE;
            int height = media.getHeight() != null ? (int) Math.min(media.getHeight(), MAX_IMAGE_SIZE) : DEFAULT_IMAGE_SIZE;
            // A zero or negative size is raised to 1 so the placeholder still has an area.
            drawable.setBounds(0, 0, Math.max(1, width), Math.max(1, height));
            return drawable;
        }
    }

    /**
     * Each level indents by INDENT_STEP pixels, so level 3 gives a 120-pixel leading margin. The
     * level is kept so it can be stepped and written to XML.
     */
    private static final class IndentSpan extends LeadingMarginSpan.Standard {
        final int m_level;

        IndentSpan(int level) {
            super(level * INDENT_STEP);
            m_level = level;
        }
    }

    /**
     * Also the factor between indent levels and the XML left margin: level 2 corresponds to a
     * margin of 80.
     */
    private static final int INDENT_STEP = 40;
    private static final int MAX_INDENT_LEVEL = 8;
    private static final int DEFAULT_IMAGE_SIZE = 100;
    private static final int MAX_IMAGE_SIZE = 600;
    /**
     * Two characters long, so listPrefixLength returns 2 for it.
     */
    private static final String BULLET = "\u2022 ";
    /**
     * Digits, a dot and a space at the very start. "12. " matches, but "12." without the space
     * does not.
     */
    private static final Pattern NUMBER = Pattern.compile("^\\d+\\. ");
    /**
     * Each image takes exactly one character of text.
     */
    private static final String OBJECT_CHARACTER = "\uFFFC";

    private final EditText m_editText;
    private final List<EditorEventListener> m_listeners = new CopyOnWriteArrayList<>();
    /**
     * The size reported by getStyles for text without an AbsoluteSizeSpan. Only setFontSize with
     * an empty selection changes it.
     */
    private int m_fontSize = 16;

    public LogosEditorDisplay(EditText editText) {
        m_editText = editText;
        // Watches text edits only. This includes the prefix replacements of setParagraphListStyle
        // and the setText in setFontSize, but span changes alone do not fire it.
        m_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (EditorEventListener listener : m_listeners)
                    listener.onContentChanged(LogosEditorDisplay.this);
            }
        });
    }

    /**
     * Always true: this editor is ready as soon as its view exists.
     */
    public boolean isInitialized() {
        return true;
    }

    public void addEditorListener(EditorEventListener listener) {
        m_listeners.add(listener);
    }

    public void removeEditorListener(EditorEventListener listener) {
        m_listeners.remove(listener);
    }

    /**
     * Called by the view when its selection moves.
     */
    public void notifySelectionChanged() {
        // Each listener gets both calls, cursor first.
        for (EditorEventListener listener : m_listeners) {
            listener.onCursorChanged(this);
            listener.onSelectionChanged(this);
        }
    }

    public int getCursorIndex() {
        // getSelectionEnd is -1 when the view has no selection; this clamps it to 0.
        return Math.max(0, m_editText.getSelectionEnd());
    }

    public void setSelection(int start, int end) {
        // Both ends are clamped to the text: with length 10, (-3, 15) becomes (0, 10). The ends
        // are not reordered.
        int length = m_editText.length();
        m_editText.setSelection(Math.min(Math.max(0, start), length), Math.min(Math.max(0, end), length));
    }

    /**
     * The cursor's line box, in the view's own coordinates.
     */
    public void getCursorRect(Rect rect) {
        // There is no layout before the view's first layout pass, so an empty rect is returned
        // then.
        Layout layout = m_editText.getLayout();
        if (layout == null) {
            rect.set(0, 0, 0, 0);
            return;
        }
        int line = layout.getLineForOffset(getCursorIndex());
        // The rect is one pixel wide and spans the cursor line's height, shifted by the view's
        // padding.
        int x = (int) layout.getPrimaryHorizontal(getCursorIndex()) + m_editText.getCompoundPaddingLeft();
        rect.set(x, layout.getLineTop(line) + m_editText.getExtendedPaddingTop(), x + 1,
            layout.getLineBottom(line) + m_editText.getExtendedPaddingTop());
    }

    /**
     * Replaces the selection with the given rich-text XML.
     */
    public void pasteRichText(String richTextXml) {
        Editable text = m_editText.getText();
        // Orders the two selection ends and clamps -1 to 0, as selectionStart and selectionEnd do.
        int start = Math.max(0, Math.min(m_editText.getSelectionStart(), m_editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(m_editText.getSelectionStart(), m_editText.getSelectionEnd()));
        CharSequence pasted = toSpannable(richTextXml);
        text.replace(start, end, pasted);
        // The cursor lands right after the inserted text: pasting 5 characters at 3 leaves it at
        // 8.
        setSelection(start + pasted.length(), start + pasted.length());
    }

    public SinaiEditorStyleSpecification getStyles() {
        Editable text = m_editText.getText();
        // All values are read at the lower end of the selection.
        int position = Math.max(0, Math.min(m_editText.getSelectionStart(), m_editText.getSelectionEnd()));
        // When several spans of a class cover the position, the last one getSpans returns is
        // taken.
        TypefaceSpan font = lastSpan(text, position, TypefaceSpan.class);
        AbsoluteSizeSpan size = lastSpan(text, position, AbsoluteSizeSpan.class);
        ForegroundColorSpan color = lastSpan(text, position, ForegroundColorSpan.class);
        BackgroundColorSpan background = lastSpan(text, position, BackgroundColorSpan.class);
        // The font is "" and the colours are null when no span sets them. Alignment and list style
        // come from the paragraph holding the position.
        return new SinaiEditorStyleSpecification(font != null ? font.getFamily() : "",
            hasStyle(text, position, EStyleType.EStyleType_Bold), hasStyle(text, position, EStyleType.EStyleType_Italic),
            hasStyle(text, position, EStyleType.EStyleType_Underline), hasStyle(text, position, EStyleType.EStyleType_StrikeThrough),
            hasStyle(text, position, EStyleType.EStyleType_Superscript), hasStyle(text, position, EStyleType.EStyleType_Subscript),
            alignmentOf(text, paragraphStart(text, position)), listStyleOf(text, paragraphStart(text, position)),
            size != null ? size.getSize() : m_fontSize, color != null ? color.getForegroundColor() : null,
            background != null ? background.getBackgroundColor() : null);
    }

    /**
     * Toggles a character style over the selection (at an empty selection, for the text typed there), or steps
     * the indent of the selected paragraphs.
     */
    public void setStyleValue(EStyleType type, EContextualModifier modifier) {
        Editable text = m_editText.getText();
        int start = selectionStart();
        int end = selectionEnd();
        if (type == EStyleType.EStyleType_ParagraphIndent) {
            // Toggle and Increment both step the indent up.
            int step = modifier == EContextualModifier.EContextualModifier_Decrement ? -1 : 1;
            for (int paragraph : paragraphStarts(text, start, end)) {
                IndentSpan indent = paragraphSpan(text, paragraph, IndentSpan.class);
                // The new level is clamped to 0..8, so level 8 stays 8 and level 1 stepped down
                // becomes 0. At 0 the old span is removed and no new one is set.
                int level = Math.max(0, Math.min(MAX_INDENT_LEVEL, (indent != null ? indent.m_level : 0) + step));
                if (indent != null)
                    text.removeSpan(indent);
                if (level > 0)
                    setParagraphSpan(text, paragraph, new IndentSpan(level));
            }
        } else {
            // Toggle looks only at the selection start. Bold there turns bold off over the whole
            // selection, even if the rest is plain.
            boolean on = modifier == EContextualModifier.EContextualModifier_Toggle ? !hasStyle(text, start, type)
                : modifier == EContextualModifier.EContextualModifier_Increment;
            // Existing spans of this style are cleared first so that adding one does not stack.
            // The type filter keeps italic when bold is removed, although both are StyleSpan.
            removeCharacterSpans(text, start, end, styleClass(type), type);
            if (on)
                addCharacterSpan(text, start, end, createStyleSpan(type));
        }
        notifyStyleChanged();
    }

    /**
     * Removes every character style from the selection.
     */
    public void clearFormatting() {
        Editable text = m_editText.getText();
        int start = selectionStart();
        int end = selectionEnd();
        // Data and media spans are skipped inside removeCharacterSpans, so links and images
        // survive. At an empty selection, spans around the cursor are left whole.
        removeCharacterSpans(text, start, end, CharacterStyle.class, null);
        removeCharacterSpans(text, start, end, AbsoluteSizeSpan.class, null);
        removeCharacterSpans(text, start, end, TypefaceSpan.class, null);
        notifyStyleChanged();
    }

    public void setParagraphAlignment(EParagraphAlignment alignment) {
        Editable text = m_editText.getText();
        for (int paragraph : paragraphStarts(text, selectionStart(), selectionEnd())) {
            AlignmentSpan.Standard current = paragraphSpan(text, paragraph, AlignmentSpan.Standard.class);
            if (current != null)
                text.removeSpan(current);
            // Left alignment just leaves the paragraph without a span.
            if (alignment != EParagraphAlignment.EParagraphAlignment_Left)
                setParagraphSpan(text, paragraph, new AlignmentSpan.Standard(layoutAlignment(alignment)));
        }
        notifyStyleChanged();
    }

    /**
     * Makes the selected paragraphs list items (numbered from 1 in selection order) or plain paragraphs.
     */
    public void setParagraphListStyle(EParagraphListStyle listStyle) {
        Editable text = m_editText.getText();
        List<Integer> starts = paragraphStarts(text, selectionStart(), selectionEnd());
        int number = 1;
        // shift records how far earlier prefix changes moved later paragraph starts. For
        // paragraphs at 0 and 6, adding "• " at 0 makes shift 2, so the second prefix goes to 8.
        int shift = 0;
        for (int paragraph : starts) {
            int start = paragraph + shift;
            int prefix = listPrefixLength(text, start);
            // Numbering starts at 1 on each call and counts only the selected paragraphs. None
            // yields "", which deletes any existing prefix.
            String newPrefix = listStyle == EParagraphListStyle.EParagraphListStyle_Bulleted ? BULLET
                : listStyle == EParagraphListStyle.EParagraphListStyle_Numbered ? (number++) + ". " : "";
            // Replaces whatever list prefix is already there, so "1. " can become "• " in one
            // step.
            text.replace(start, start + prefix, newPrefix);
            shift += newPrefix.length() - prefix;
        }
        notifyStyleChanged();
    }

    /**
     * With text selected, sizes that text; otherwise sets the size of all text without a size of its own.
     */
    public void setFontSize(int fontSize) {
        if (fontSize < 1)
            return;
        int start = selectionStart();
        int end = selectionEnd();
        if (start == end) {
            // An empty selection changes the view's base size in sp, which applies to all text
            // without a size span.
            m_fontSize = fontSize;
            m_editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            // The whole text takes the new size: a change of the text, as the note editor counts on when it loads a note.
            m_editText.setText(m_editText.getText());
            // setText resets the selection, so the cursor is put back at its old start, clamped to
            // the new length.
            m_editText.setSelection(Math.min(start, m_editText.length()));
        } else {
            removeCharacterSpans(m_editText.getText(), start, end, AbsoluteSizeSpan.class, null);
            // The true flag makes the span size density-independent pixels.
            addCharacterSpan(m_editText.getText(), start, end, new AbsoluteSizeSpan(fontSize, true));
        }
        notifyStyleChanged();
    }

    public void setFontColor(int color) {
        replaceCharacterSpan(ForegroundColorSpan.class, new ForegroundColorSpan(color));
    }

    public void setBackgroundColor(int color) {
        replaceCharacterSpan(BackgroundColorSpan.class, new BackgroundColorSpan(color));
    }

    /**
     * @param font a font family name; empty for the default font
     */
    public void setFont(String font) {
        Editable text = m_editText.getText();
        removeCharacterSpans(text, selectionStart(), selectionEnd(), TypefaceSpan.class, null);
        // A null or empty font only removes the font spans.
        if (font != null && !font.isEmpty())
            addCharacterSpan(text, selectionStart(), selectionEnd(), new TypefaceSpan(font));
        notifyStyleChanged();
    }

    /**
     * Reads rich-text XML into styled text: runs' styles and colours, paragraphs' alignment and indent, images
     * (shown as placeholders of their size) and data elements such as links (as RichTextDataSpan).
     */
    public static SpannableStringBuilder toSpannable(String richTextXml) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Null or empty XML yields an empty builder.
        if (richTextXml == null || richTextXml.isEmpty())
            return builder;
        List<RichTextElement> elements = RichTextSerializer.Companion.defaultInstance().readRichTextFromXml(richTextXml, null);
        // A stack of open paragraphs and data elements, each paired with the text offset where it
        // began. An end element pops the newest entry; an end with nothing open is ignored.
        Deque<Object[]> open = new ArrayDeque<>();
        List<Object[]> paragraphSpans = new ArrayList<>();
        for (RichTextElement element : elements) {
            if (element instanceof RichTextParagraph) {
                // Paragraphs are separated by a single newline, added when the next paragraph
                // opens. The first paragraph gets none, and no newline is added twice.
                if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '\n')
                    builder.append('\n');
                open.push(new Object[]{element, builder.length()});
            } else if (element instanceof RichTextData) {
                open.push(new Object[]{element, builder.length()});
            } else if (element instanceof RichTextEndElement) {
                Object[] container = open.poll();
                if (container == null)
                    continue;
                int start = (Integer) container[1];
                // A data element that enclosed no text gets no span.
                if (container[0] instanceof RichTextData && builder.length() > start) {
                    builder.setSpan(new RichTextDataSpan((RichTextData) container[0]), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (container[0] instanceof RichTextParagraph) {
                    RichTextParagraph paragraph = (RichTextParagraph) container[0];
                    // Paragraph spans are applied after the loop, because the newline ending a
                    // paragraph is appended only when the next one opens.
                    paragraphSpans.add(new Object[]{paragraph, start, builder.length()});
                }
            } else if (element instanceof RichTextRun) {
                appendRun(builder, (RichTextRun) element);
            } else if (element instanceof RichTextInterlinearRun) {
                // Each line of an interlinear run is appended in turn, with no separator.
                for (RichTextRun line : ((RichTextInterlinearRun) element).getLines())
                    appendRun(builder, line);
            } else if (element instanceof RichTextUriMedia) {
                int start = builder.length();
                builder.append(OBJECT_CHARACTER);
                builder.setSpan(new MediaSpan((RichTextUriMedia) element), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        for (Object[] paragraphSpan : paragraphSpans) {
            RichTextParagraph paragraph = (RichTextParagraph) paragraphSpan[0];
            int start = (Integer) paragraphSpan[1];
            int end = (Integer) paragraphSpan[2];
            // Android needs paragraph spans to end at a paragraph boundary, so the end is moved
            // past the closing newline: a paragraph "ab" spanning [0,2) becomes [0,3).
            if (end < builder.length() && builder.charAt(end) == '\n')
                end++;
            // Empty paragraphs get no span.
            if (end <= start)
                continue;
            EParagraphAlignment alignment = alignmentFromXml(paragraph.getTextAlignment());
            if (alignment != EParagraphAlignment.EParagraphAlignment_Left)
                builder.setSpan(new AlignmentSpan.Standard(layoutAlignment(alignment)), start, end, Spanned.SPAN_PARAGRAPH);
            // A left margin of 80 gives level 2. A margin of 400 gives 10, which is capped at 8
            // below.
            int level = paragraph.getMargin() != null ? (int) Math.round(paragraph.getMargin().getLeft() / INDENT_STEP) : 0;
            if (level > 0)
                builder.setSpan(new IndentSpan(Math.min(level, MAX_INDENT_LEVEL)), start, end, Spanned.SPAN_PARAGRAPH);
        }
        return builder;
    }

    /**
     * Writes styled text as rich-text XML: one paragraph per line, runs where the character styles change.
     */
    public static String toRichTextXml(Spanned text) {
        List<RichTextElement> elements = new ArrayList<>();
        int paragraphStart = 0;
        // The <= bound yields one paragraph for empty text, and a trailing newline yields a final
        // empty paragraph. "a\nb" gives paragraphs [0,1) and [2,3).
        while (paragraphStart <= text.length()) {
            int newline = indexOf(text, '\n', paragraphStart);
            int paragraphEnd = newline < 0 ? text.length() : newline;
            RichTextParagraph paragraph = new RichTextParagraph();
            EParagraphAlignment alignment = alignmentOf(text, paragraphStart);
            if (alignment != EParagraphAlignment.EParagraphAlignment_Left)
                paragraph.setTextAlignment(alignment == EParagraphAlignment.EParagraphAlignment_Center ? "Center" : "Right");
            IndentSpan indent = paragraphSpan(text, paragraphStart, IndentSpan.class);
            if (indent != null)
                paragraph.setMargin(new RichTextFrameThickness(indent.m_level * INDENT_STEP, 0, 0, 0));
            elements.add(paragraph);
            RichTextDataSpan openData = null;
            int position = paragraphStart;
            while (position < paragraphEnd) {
                // Pieces are cut at every start or end of a span of any class. Within one piece no
                // span begins or ends, so a covering span applies to all of it.
                int next = text.nextSpanTransition(position, paragraphEnd, Object.class);
                RichTextDataSpan data = firstSpan(text, position, next, RichTextDataSpan.class);
                // Consecutive pieces under the same data span share one data element, which is
                // closed when the span changes or the paragraph ends.
                if (data != openData) {
                    if (openData != null)
                        elements.add(RichTextEndElement.instance);
                    if (data != null)
                        elements.add(data.getData());
                    openData = data;
                }
                MediaSpan media = firstSpan(text, position, next, MediaSpan.class);
                // A media piece writes the media element instead of a text run, so the object
                // character never reaches the XML. List prefixes, being plain text, do.
                if (media != null)
                    elements.add(media.m_media);
                else
                    elements.add(createRun(text, position, next));
                position = next;
            }
            if (openData != null)
                elements.add(RichTextEndElement.instance);
            // Closes the paragraph opened above.
            elements.add(RichTextEndElement.instance);
            if (newline < 0)
                break;
            paragraphStart = newline + 1;
        }
        return RichTextSerializer.Companion.defaultInstance().writeRichTextToXml(elements);
    }

    private static void appendRun(SpannableStringBuilder builder, RichTextRun run) {
        String runText = run.getText();
        // Runs with no text are skipped along with their styles.
        if (runText == null || runText.isEmpty())
            return;
        int start = builder.length();
        builder.append(runText);
        int end = builder.length();
        // Boolean.TRUE.equals treats a null flag as false.
        if (Boolean.TRUE.equals(run.getFontBold()))
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (Boolean.TRUE.equals(run.getFontItalic()))
            builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (Boolean.TRUE.equals(run.getHasUnderline()))
            builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (run.getFontVariant() == RichTextFontVariant.Superscript)
            builder.setSpan(new SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        else if (run.getFontVariant() == RichTextFontVariant.Subscript)
            builder.setSpan(new SubscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (run.getForegroundColor() != null)
            builder.setSpan(new ForegroundColorSpan(run.getForegroundColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (run.getBackgroundColor() != null)
            builder.setSpan(new BackgroundColorSpan(run.getBackgroundColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static RichTextRun createRun(Spanned text, int start, int end) {
        RichTextRun run = new RichTextRun(text.subSequence(start, end).toString());
        // The pieces passed here never cross a span boundary, so any overlapping style span covers
        // the whole piece. Strikethrough, font and size are not written.
        if (hasRunStyle(text, start, end, EStyleType.EStyleType_Bold))
            run.setFontBold(true);
        if (hasRunStyle(text, start, end, EStyleType.EStyleType_Italic))
            run.setFontItalic(true);
        if (hasRunStyle(text, start, end, EStyleType.EStyleType_Underline))
            run.setHasUnderline(true);
        // If both are set, only superscript is written.
        if (hasRunStyle(text, start, end, EStyleType.EStyleType_Superscript))
            run.setFontVariant(RichTextFontVariant.Superscript);
        else if (hasRunStyle(text, start, end, EStyleType.EStyleType_Subscript))
            run.setFontVariant(RichTextFontVariant.Subscript);
        ForegroundColorSpan color = firstSpan(text, start, end, ForegroundColorSpan.class);
        if (color != null)
            run.setForegroundColor(color.getForegroundColor());
        BackgroundColorSpan background = firstSpan(text, start, end, BackgroundColorSpan.class);
        if (background != null)
            run.setBackgroundColor(background.getBackgroundColor());
        return run;
    }

    private int selectionStart() {
        // getSelectionStart and getSelectionEnd can be reversed or -1; this orders them and clamps
        // to 0.
        return Math.max(0, Math.min(m_editText.getSelectionStart(), m_editText.getSelectionEnd()));
    }

    private int selectionEnd() {
        return Math.max(0, Math.max(m_editText.getSelectionStart(), m_editText.getSelectionEnd()));
    }

    private void notifyStyleChanged() {
        for (EditorEventListener listener : m_listeners)
            listener.onStyleValuesChanged(this);
    }

    private <T> void replaceCharacterSpan(Class<T> spanClass, Object span) {
        Editable text = m_editText.getText();
        removeCharacterSpans(text, selectionStart(), selectionEnd(), spanClass, null);
        addCharacterSpan(text, selectionStart(), selectionEnd(), span);
        notifyStyleChanged();
    }

    private static void addCharacterSpan(Spannable text, int start, int end, Object span) {
        // An empty range is inclusive at both ends so text typed at that point grows the span.
        // Otherwise text typed just after the span extends it, and text typed just before does
        // not.
        text.setSpan(span, start, end, start == end ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * Takes spans of the class (and, for character styles, of the style type) off the range, keeping the parts
     * of them outside it.
     */
    private static <T> void removeCharacterSpans(Spannable text, int start, int end, Class<T> spanClass, EStyleType type) {
        for (T span : text.getSpans(start, end, spanClass)) {
            // Data and media spans are never removed here. With a type, other styles of the same
            // class, such as italic next to bold, are kept.
            if (span instanceof RichTextDataSpan || span instanceof MediaSpan || (type != null && !isStyle(span, type)))
                continue;
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            // An untyped removal at a cursor leaves any span enclosing the cursor whole.
            if (start == end && type == null && spanStart < start && spanEnd > end)
                continue;
            text.removeSpan(span);
            // The part after the range needs a fresh object, because one span object can occupy
            // only one range. Inclusive-inclusive becomes exclusive-inclusive so the remainder
            // does not grow at its start. Removing [4,6) from bold [2,10) leaves the original on
            // [2,4) and a copy on [6,10).
            if (spanEnd > end)
                text.setSpan(copySpan(span), end, spanEnd, flags == Spanned.SPAN_INCLUSIVE_INCLUSIVE ? Spanned.SPAN_EXCLUSIVE_INCLUSIVE : flags);
            if (spanStart < start)
                text.setSpan(span, spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Known classes are rebuilt from their values. Other character styles are wrapped, which is
     * why isStyle unwraps them with getUnderlying.
     */
    private static Object copySpan(Object span) {
        if (span instanceof StyleSpan)
            return new StyleSpan(((StyleSpan) span).getStyle());
        if (span instanceof ForegroundColorSpan)
            return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
        if (span instanceof BackgroundColorSpan)
            return new BackgroundColorSpan(((BackgroundColorSpan) span).getBackgroundColor());
        if (span instanceof AbsoluteSizeSpan)
            return new AbsoluteSizeSpan(((AbsoluteSizeSpan) span).getSize(), ((AbsoluteSizeSpan) span).getDip());
        if (span instanceof TypefaceSpan)
            return new TypefaceSpan(((TypefaceSpan) span).getFamily());
        if (span instanceof UnderlineSpan)
            return new UnderlineSpan();
        if (span instanceof StrikethroughSpan)
            return new StrikethroughSpan();
        if (span instanceof SuperscriptSpan)
            return new SuperscriptSpan();
        if (span instanceof SubscriptSpan)
            return new SubscriptSpan();
        return span instanceof CharacterStyle ? CharacterStyle.wrap((CharacterStyle) span) : span;
    }

    /**
     * Bold and italic share StyleSpan; isStyle tells them apart.
     */
    private static Class<?> styleClass(EStyleType type) {
        switch (type) {
            case EStyleType_Bold:
            case EStyleType_Italic:
                return StyleSpan.class;
            case EStyleType_Underline:
                return UnderlineSpan.class;
            case EStyleType_StrikeThrough:
                return StrikethroughSpan.class;
            case EStyleType_Superscript:
                return SuperscriptSpan.class;
            default:
                return SubscriptSpan.class;
        }
    }

    private static Object createStyleSpan(EStyleType type) {
        switch (type) {
            case EStyleType_Bold:
                return new StyleSpan(Typeface.BOLD);
            case EStyleType_Italic:
                return new StyleSpan(Typeface.ITALIC);
            case EStyleType_Underline:
                return new UnderlineSpan();
            case EStyleType_StrikeThrough:
                return new StrikethroughSpan();
            case EStyleType_Superscript:
                return new SuperscriptSpan();
            default:
                return new SubscriptSpan();
        }
    }

    private static boolean isStyle(Object span, EStyleType type) {
        Object underlying = span instanceof CharacterStyle ? ((CharacterStyle) span).getUnderlying() : span;
        switch (type) {
            case EStyleType_Bold:
                // A style value is tested bit by bit, so a BOLD_ITALIC span counts as both bold
                // and italic.
                return underlying instanceof StyleSpan && (((StyleSpan) underlying).getStyle() & Typeface.BOLD) != 0;
            case EStyleType_Italic:
                return underlying instanceof StyleSpan && (((StyleSpan) underlying).getStyle() & Typeface.ITALIC) != 0;
            case EStyleType_Underline:
                return underlying instanceof UnderlineSpan;
            case EStyleType_StrikeThrough:
                return underlying instanceof StrikethroughSpan;
            case EStyleType_Superscript:
                return underlying instanceof SuperscriptSpan;
            case EStyleType_Subscript:
                return underlying instanceof SubscriptSpan;
            default:
                return false;
        }
    }

    private static boolean hasStyle(Spanned text, int position, EStyleType type) {
        for (Object span : text.getSpans(position, position, styleClass(type))) {
            // A span counts at the position if it runs past it, if it is empty (a style waiting at
            // the cursor), or if it ends exactly there after position 0. So the cursor right after
            // bold text [0,4) at 4 reports bold.
            if (isStyle(span, type) && (text.getSpanEnd(span) > position || text.getSpanStart(span) == text.getSpanEnd(span)
                || position == text.getSpanEnd(span) && position > 0))
                return true;
        }
        return false;
    }

    private static boolean hasRunStyle(Spanned text, int start, int end, EStyleType type) {
        for (Object span : text.getSpans(start, end, styleClass(type))) {
            // The span must cover the whole range.
            if (isStyle(span, type) && text.getSpanStart(span) <= start && text.getSpanEnd(span) >= end)
                return true;
        }
        return false;
    }

    private static <T> T lastSpan(Spanned text, int position, Class<T> spanClass) {
        T[] spans = text.getSpans(position, position, spanClass);
        // Returns null when no span of the class touches the position.
        return spans.length == 0 ? null : spans[spans.length - 1];
    }

    private static <T> T firstSpan(Spanned text, int start, int end, Class<T> spanClass) {
        T[] spans = text.getSpans(start, end, spanClass);
        for (T span : spans) {
            // Only a span covering the whole range counts; the first such span found is returned.
            if (text.getSpanStart(span) <= start && text.getSpanEnd(span) >= end)
                return span;
        }
        return null;
    }

    private static int indexOf(CharSequence text, char character, int from) {
        for (int index = from; index < text.length(); index++) {
            if (text.charAt(index) == character)
                return index;
        }
        // -1 when the character does not occur from the given index on.
        return -1;
    }

    private static int paragraphStart(CharSequence text, int position) {
        // The position is clamped to the text length, then moved back to just after the previous
        // newline.
        int start = Math.min(position, text.length());
        while (start > 0 && text.charAt(start - 1) != '\n')
            start--;
        return start;
    }

    private static int paragraphEnd(CharSequence text, int paragraphStart) {
        int newline = indexOf(text, '\n', paragraphStart);
        // The closing newline belongs to the paragraph, so the result is the next paragraph's
        // start, or the text length for the last paragraph.
        return newline < 0 ? text.length() : newline + 1;
    }

    private static List<Integer> paragraphStarts(CharSequence text, int start, int end) {
        List<Integer> starts = new ArrayList<>();
        int paragraph = paragraphStart(text, start);
        // At least one start is always returned, even for an empty selection. A selection ending
        // exactly at a paragraph start leaves that paragraph out: "ab\ncd" with [0,3) gives only
        // 0.
        do {
            starts.add(paragraph);
            paragraph = paragraphEnd(text, paragraph);
        } while (paragraph < end && paragraph < text.length());
        return starts;
    }

    private static <T> T paragraphSpan(Spanned text, int paragraphStart, Class<T> spanClass) {
        for (T span : text.getSpans(paragraphStart, paragraphStart, spanClass)) {
            // Only spans starting exactly at the paragraph start count, so a span carried over
            // from an earlier paragraph is ignored.
            if (text.getSpanStart(span) == paragraphStart)
                return span;
        }
        return null;
    }

    /**
     * An empty last paragraph gets no span: a paragraph span there could not be told from the one before.
     */
    private static void setParagraphSpan(Spannable text, int paragraphStart, Object span) {
        int end = paragraphEnd(text, paragraphStart);
        // The end includes the newline, matching Android's paragraph-boundary rule for
        // SPAN_PARAGRAPH.
        if (end > paragraphStart)
            text.setSpan(span, paragraphStart, end, Spanned.SPAN_PARAGRAPH);
    }

    private static EParagraphAlignment alignmentOf(Spanned text, int paragraphStart) {
        AlignmentSpan.Standard span = paragraphSpan(text, paragraphStart, AlignmentSpan.Standard.class);
        if (span == null || span.getAlignment() == Layout.Alignment.ALIGN_NORMAL)
            return EParagraphAlignment.EParagraphAlignment_Left;
        // Any alignment other than normal or center reads as right.
        return span.getAlignment() == Layout.Alignment.ALIGN_CENTER ? EParagraphAlignment.EParagraphAlignment_Center
            : EParagraphAlignment.EParagraphAlignment_Right;
    }

    private static EParagraphAlignment alignmentFromXml(String textAlignment) {
        if ("Center".equalsIgnoreCase(textAlignment))
            return EParagraphAlignment.EParagraphAlignment_Center;
        if ("Right".equalsIgnoreCase(textAlignment))
            return EParagraphAlignment.EParagraphAlignment_Right;
        return EParagraphAlignment.EParagraphAlignment_Left;
    }

    private static Layout.Alignment layoutAlignment(EParagraphAlignment alignment) {
        return alignment == EParagraphAlignment.EParagraphAlignment_Center ? Layout.Alignment.ALIGN_CENTER
            : alignment == EParagraphAlignment.EParagraphAlignment_Right ? Layout.Alignment.ALIGN_OPPOSITE
            : Layout.Alignment.ALIGN_NORMAL;
    }

    private static EParagraphListStyle listStyleOf(CharSequence text, int paragraphStart) {
        // Only the first 12 characters are examined, so a number prefix must fit in them:
        // "12345678901. " is 13 characters and reads as no list.
        String start = text.subSequence(paragraphStart, Math.min(text.length(), paragraphStart + 12)).toString();
        if (start.startsWith(BULLET))
            return EParagraphListStyle.EParagraphListStyle_Bulleted;
        return NUMBER.matcher(start).find() ? EParagraphListStyle.EParagraphListStyle_Numbered
            : EParagraphListStyle.EParagraphListStyle_None;
    }

    private static int listPrefixLength(CharSequence text, int paragraphStart) {
        String start = text.subSequence(paragraphStart, Math.min(text.length(), paragraphStart + 12)).toString();
        if (start.startsWith(BULLET))
            return BULLET.length();
        Matcher matcher = NUMBER.matcher(start);
        // The prefix length includes the space: "10. " gives 4, and text without a prefix gives 0.
        return matcher.find() ? matcher.end() : 0;
    }
}
