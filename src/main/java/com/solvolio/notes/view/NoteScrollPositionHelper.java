package com.solvolio.notes.view;

import android.graphics.Rect;

import androidx.core.widget.NestedScrollView;

import com.solvolio.commonlogos.view.EditLogosRichText;

/**
 * Tells whether the note editor's cursor is scrolled out of sight, and where to scroll to bring it back.
 */
public final class NoteScrollPositionHelper {
    private final NestedScrollView m_scrollView;
    private final EditLogosRichText m_richTextView;

    public NoteScrollPositionHelper(NestedScrollView scrollView, EditLogosRichText richTextView) {
        m_scrollView = scrollView;
        m_richTextView = richTextView;
    }

    public boolean isCursorHidden() {
        Rect cursorRect = getCursorRectInScrollContent();
        int visibleTop = m_scrollView.getScrollY();
        int visibleBottom = visibleTop + m_scrollView.getHeight();
        return cursorRect.top < visibleTop || cursorRect.bottom > visibleBottom;
    }

    /**
     * The scroll position that shows the cursor's line: at the top when it is above the view, otherwise at the bottom.
     */
    public int getPositionToScrollTo() {
        Rect cursorRect = getCursorRectInScrollContent();
        if (cursorRect.top < m_scrollView.getScrollY())
            return Math.max(0, cursorRect.top);
        return Math.max(0, cursorRect.bottom - m_scrollView.getHeight());
    }

    private Rect getCursorRectInScrollContent() {
        Rect cursorRect = new Rect();
        m_richTextView.getEditorDisplay().getCursorRect(cursorRect);
        m_scrollView.offsetDescendantRectToMyCoords(m_richTextView, cursorRect);
        return cursorRect;
    }
}
