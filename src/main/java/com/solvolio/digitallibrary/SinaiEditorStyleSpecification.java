/*
 * Holds a fixed snapshot of the character and paragraph styles at one editor position. It is built
 * once through the constructor and then read back through getters. The font colour and the
 * background colour are optional: each pairs a has-check with a getter that falls back to 0.
 */
package com.solvolio.digitallibrary;

/**
 * The styles in effect at the editor's cursor or selection start, as the formatting controls show them.
 */
public final class SinaiEditorStyleSpecification {
    private final String m_font;
    private final boolean m_bold;
    private final boolean m_italic;
    private final boolean m_underline;
    private final boolean m_strikethrough;
    private final boolean m_superscript;
    private final boolean m_subscript;
    private final LogosEditorDisplay.EParagraphAlignment m_paragraphAlignment;
    private final LogosEditorDisplay.EParagraphListStyle m_paragraphListStyle;
    private final int m_fontSize;
    /**
     * Null means no font colour is set; only hasFontColor tells this case apart.
     */
    private final Integer m_fontColor;
    private final Integer m_backgroundColor;

    /**
     * Every value is stored as given; nothing here checks one style against another, for example
     * superscript against subscript.
     */
    public SinaiEditorStyleSpecification(String font, boolean bold, boolean italic, boolean underline, boolean strikethrough,
                                         boolean superscript, boolean subscript,
                                         LogosEditorDisplay.EParagraphAlignment paragraphAlignment,
                                         LogosEditorDisplay.EParagraphListStyle paragraphListStyle, int fontSize,
                                         Integer fontColor, Integer backgroundColor) {
        m_font = font;
        m_bold = bold;
        m_italic = italic;
        m_underline = underline;
        m_strikethrough = strikethrough;
        m_superscript = superscript;
        m_subscript = subscript;
        m_paragraphAlignment = paragraphAlignment;
        m_paragraphListStyle = paragraphListStyle;
        m_fontSize = fontSize;
        m_fontColor = fontColor;
        m_backgroundColor = backgroundColor;
    }

    /**
     * The font family name; empty for the default font.
     */
    public String getFont() {
        return m_font;
    }

    public boolean isBold() {
        return m_bold;
    }

    public boolean isItalic() {
        return m_italic;
    }

    public boolean isUnderline() {
        return m_underline;
    }

    public boolean isStrikethrough() {
        return m_strikethrough;
    }

    public boolean isSuperscript() {
        return m_superscript;
    }

    public boolean isSubscript() {
        return m_subscript;
    }

    public LogosEditorDisplay.EParagraphAlignment getParagraphAlignment() {
        return m_paragraphAlignment;
    }

    public LogosEditorDisplay.EParagraphListStyle getParagraphListStyle() {
        return m_paragraphListStyle;
    }

    /**
     * In scaled pixels (sp).
     */
    public int getFontSize() {
        return m_fontSize;
    }

    public boolean hasFontColor() {
        return m_fontColor != null;
    }

    /**
     * Returns 0 when no colour is set, and 0 can also be a real colour value, so call hasFontColor
     * first.
     */
    public int getFontColor() {
        return m_fontColor != null ? m_fontColor : 0;
    }

    public boolean hasBackgroundColor() {
        return m_backgroundColor != null;
    }

    /**
     * Same rule as getFontColor: 0 when unset, so check hasBackgroundColor before trusting the
     * value.
     */
    public int getBackgroundColor() {
        return m_backgroundColor != null ? m_backgroundColor : 0;
    }
}
