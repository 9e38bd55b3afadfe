/*
 * Wraps a note id as an embedded resource display link of kind "note". toUri writes the id into an
 * "id" query parameter and fromUri reads the same parameter back, so both must use the same name.
 */
package com.solvolio.commonlogos.notes;

import android.net.Uri;

import com.solvolio.commonlogos.resourcedisplay.EmbeddedResourceDisplayUri;

/**
 * The link of a note's indicator in the text; it opens the note.
 */
public final class NoteEmbeddedResourceDisplayUri extends EmbeddedResourceDisplayUri {
    public static final String KIND = "note";

    private final String m_noteId;

    public NoteEmbeddedResourceDisplayUri(String noteId) {
        m_noteId = noteId;
    }

    public static NoteEmbeddedResourceDisplayUri fromUri(Uri uri) {
        String noteId = uri.getQueryParameter("id");
        // A link with no id parameter gives null, not a wrapper holding a null id.
        return noteId == null ? null : new NoteEmbeddedResourceDisplayUri(noteId);
    }

    public String getNoteId() {
        return m_noteId;
    }

    @Override
    public Uri toUri() {
        return createUriBuilder(KIND).appendQueryParameter("id", m_noteId).build();
    }
}
