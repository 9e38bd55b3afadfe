package com.solvolio.documents.contracts.notes;

import com.solvolio.digitallibrary.ResourceTextRange;

/**
 * One note's markup over a text range of a resource: its indicator, colour and markup kind.
 */
public final class NoteInfo {
    private final String m_noteId;
    private final NoteIndicatorKind m_indicatorKind;
    private final int m_color;
    private final NoteMarkupKind m_markupKind;
    private final String m_markupStylePath;
    private ResourceTextRange m_textRange;

    public NoteInfo(String noteId, NoteIndicatorKind indicatorKind, int color, NoteMarkupKind markupKind, String markupStylePath) {
        m_noteId = noteId;
        m_indicatorKind = indicatorKind;
        m_color = color;
        m_markupKind = markupKind;
        m_markupStylePath = markupStylePath;
    }

    public String getNoteId() {
        return m_noteId;
    }

    public NoteIndicatorKind getIndicatorKind() {
        return m_indicatorKind;
    }

    public int getColor() {
        return m_color;
    }

    public NoteMarkupKind getMarkupKind() {
        return m_markupKind;
    }

    public String getMarkupStylePath() {
        return m_markupStylePath;
    }

    public ResourceTextRange getTextRange() {
        return m_textRange;
    }

    public void setTextRange(ResourceTextRange textRange) {
        m_textRange = textRange;
    }

    /**
     * True when the note marks its text (any markup kind but None).
     */
    public boolean isHighlight() {
        return m_markupKind != NoteMarkupKind.None;
    }
}
