/*
 * Maps each sort order to its wire string in both directions: Jackson writes getValue and reads
 * through fromValue.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Sort order of found notebooks.
 */
public enum NotebookSort {
    MODIFIEDDESC("modifiedDesc"),
    TITLE("title");

    private final String value;

    NotebookSort(String value) {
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
    public static NotebookSort fromValue(String value) {
        // Scans both constants in turn. A null argument matches none, because equals(null) is
        // false, and yields null.
        for (NotebookSort item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // String concatenation therefore shows modifiedDesc, not MODIFIEDDESC.
        return value;
    }
}
