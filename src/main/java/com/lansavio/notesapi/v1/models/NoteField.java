package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Field of NoteDto that a request asks to be returned or set.
 */
public enum NoteField {
    ID("id"),
    REVISION("revision"),
    CREATED("created"),
    MODIFIED("modified"),
    ISTRASHED("isTrashed"),
    ISDELETED("isDeleted"),
    NOTEKIND("noteKind"),
    CONTENT("content"),
    STYLE("style"),
    ANCHORS("anchors"),
    TAGS("tags"),
    PLACEMENT("placement"),
    LABELS("labels"),
    IMPORTID("importId"),
    CLIPPING("clipping");

    private final String value;

    NoteField(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    /**
     * Returns null for a value this client does not know.
     */
    @JsonCreator
    public static NoteField fromValue(String value) {
        for (NoteField item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
