/*
 * Wraps a note's rich text in a value object that is read from JSON and compared by value, with a
 * mutable Builder for composing one in requests.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Content of a note as rich text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NoteContentDto {
    private final String richText;

    @JsonCreator
    public NoteContentDto(
            @JsonProperty("richText") String richText) {
        this.richText = richText;
    }

    public String getRichText() {
        return richText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteContentDto)) return false;
        NoteContentDto other = (NoteContentDto) o;
        // Two contents whose richText is null are equal.
        return Objects.equals(richText, other.richText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(richText);
    }

    /**
     * Mutable holder; each build call makes a new NoteContentDto from the current richText, which
     * stays null if it was never set.
     */
    public static final class Builder {
        private String richText;

        public String getRichText() {
            return richText;
        }

        public void setRichText(String richText) {
            this.richText = richText;
        }

        public NoteContentDto build() {
            return new NoteContentDto(richText);
        }
    }
}
