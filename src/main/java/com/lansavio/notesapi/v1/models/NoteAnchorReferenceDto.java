/*
 * Holds a reference anchor's raw text as an immutable value. It is created either by Jackson
 * through the annotated constructor, which skips unknown properties, or by the nested Builder.
 * equals and hashCode depend on raw alone. The string is stored as given, with no parsing or
 * trimming, so "a b" and " a b" differ.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * A reference anchor, as raw reference text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NoteAnchorReferenceDto {
    private final String raw;

    @JsonCreator
    public NoteAnchorReferenceDto(
            @JsonProperty("raw") String raw) {
        this.raw = raw;
    }

    public String getRaw() {
        return raw;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteAnchorReferenceDto)) return false;
        NoteAnchorReferenceDto other = (NoteAnchorReferenceDto) o;
        return Objects.equals(raw, other.raw);
    }

    @Override
    public int hashCode() {
        return Objects.hash(raw);
    }

    public static final class Builder {
        private String raw;

        public void setRaw(String raw) {
            this.raw = raw;
        }

        /**
         * Makes a new anchor on each call. raw stays null if it was never set.
         */
        public NoteAnchorReferenceDto build() {
            return new NoteAnchorReferenceDto(raw);
        }
    }
}
