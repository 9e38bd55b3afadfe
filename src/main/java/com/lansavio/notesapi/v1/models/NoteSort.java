package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Sort order of found notes.
 */
public enum NoteSort {
    CREATEDDESC("createdDesc"),
    MODIFIEDDESC("modifiedDesc");

    private final String value;

    NoteSort(String value) {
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
    public static NoteSort fromValue(String value) {
        for (NoteSort item : values()) {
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
