package com.solvolio.utility.android;

/**
 * Options for {@link RichText#fromRichTextToPlainText}.
 */
public final class RichTextToPlainTextSettings {
    /**
     * Separates paragraphs with one line break instead of a blank line.
     */
    public boolean singleSpaced;

    /**
     * Leaves out superscript and subscript runs, such as verse numbers and footnote markers.
     */
    public boolean stripSuperscriptSubscript;
}
