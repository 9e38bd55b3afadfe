package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Kind of anchor that note markup is taken from.
 */
public enum NotesMarkupSource {
    TEXTRANGE("textRange"),
    REFERENCE("reference"),
    HEADWORD("headword");

    private final String value;

    NotesMarkupSource(String value) {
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
    public static NotesMarkupSource fromValue(String value) {
        for (NotesMarkupSource item : values()) {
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
