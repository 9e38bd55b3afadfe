/*
 * Names the three note kinds and maps each to its lower-case JSON string through getValue and
 * fromValue; toString returns that string as well.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Kind of a note.
 */
public enum NoteKind {
    NOTE("note"),
    HIGHLIGHT("highlight"),
    RESPONSE("response");

    private final String value;

    NoteKind(String value) {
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
    public static NoteKind fromValue(String value) {
        // Case-sensitive lookup: "response" gives RESPONSE, while "Response" or null gives null.
        for (NoteKind item : values()) {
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
