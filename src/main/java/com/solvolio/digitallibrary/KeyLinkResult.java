package com.solvolio.digitallibrary;

/**
 * The outcome of a key link: the text range found, or null with the error that kept it from being
 * found.
 */
public final class KeyLinkResult {
    private final KeyLinkError m_error;
    private final ResourceTextRange m_textRange;

    public KeyLinkResult(KeyLinkError error, ResourceTextRange textRange) {
        m_error = error;
        m_textRange = textRange;
    }

    public KeyLinkError getError() {
        return m_error;
    }

    public ResourceTextRange getTextRange() {
        return m_textRange;
    }
}
