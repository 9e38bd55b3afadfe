/*
 * Wraps a single noteKey string as an immutable value, built by Jackson from a JSON object with a
 * noteKey property or by the nested Builder. equals and hashCode depend on noteKey alone, so two
 * starts with the same key are equal, and so are two starts that are both null.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Where a page of found notes starts.
 */
public final class FindNotesStartDto {
    private final String noteKey;

    @JsonCreator
    public FindNotesStartDto(
            @JsonProperty("noteKey") String noteKey) {
        this.noteKey = noteKey;
    }

    public String getNoteKey() {
        return noteKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FindNotesStartDto)) return false;
        FindNotesStartDto other = (FindNotesStartDto) o;
        return Objects.equals(noteKey, other.noteKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(noteKey);
    }

    public static final class Builder {
        private String noteKey;

        public void setNoteKey(String noteKey) {
            this.noteKey = noteKey;
        }

        /**
         * Each call yields a new instance. If the key was never set, the start's noteKey is null.
         */
        public FindNotesStartDto build() {
            return new FindNotesStartDto(noteKey);
        }
    }
}
