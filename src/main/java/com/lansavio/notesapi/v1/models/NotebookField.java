package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Field of NotebookDto that a request asks to be returned or set.
 */
public enum NotebookField {
    ID("id"),
    REVISION("revision"),
    CREATED("created"),
    MODIFIED("modified"),
    ISTRASHED("isTrashed"),
    ISDELETED("isDeleted"),
    TITLE("title"),
    IMPORTID("importId"),
    NOTECOUNT("noteCount");

    private final String value;

    NotebookField(String value) {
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
    public static NotebookField fromValue(String value) {
        for (NotebookField item : values()) {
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
