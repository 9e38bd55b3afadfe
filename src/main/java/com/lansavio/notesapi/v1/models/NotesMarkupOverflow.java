package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Side on which a note's markup extends past the requested range.
 */
public enum NotesMarkupOverflow {
    START("start"),
    BOTH("both"),
    END("end");

    private final String value;

    NotesMarkupOverflow(String value) {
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
    public static NotesMarkupOverflow fromValue(String value) {
        for (NotesMarkupOverflow item : values()) {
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
