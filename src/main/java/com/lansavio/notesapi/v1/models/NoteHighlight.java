package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * How a note's anchored text is highlighted.
 */
public enum NoteHighlight {
    NONE("none"),
    HIGHLIGHT("highlight"),
    CUSTOM("custom");

    private final String value;

    NoteHighlight(String value) {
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
    public static NoteHighlight fromValue(String value) {
        for (NoteHighlight item : values()) {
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
