package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Shape of the indicator shown for a note in the text.
 */
public enum NoteIndicator {
    BOX("box"),
    HIDDEN("hidden");

    private final String value;

    NoteIndicator(String value) {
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
    public static NoteIndicator fromValue(String value) {
        for (NoteIndicator item : values()) {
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
