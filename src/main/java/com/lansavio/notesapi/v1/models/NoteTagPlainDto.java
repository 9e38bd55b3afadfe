/*
 * Holds one tag's text as an immutable value that Jackson builds through the annotated
 * constructor. Unknown JSON properties are skipped. Equality and hash depend on the text alone.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * A plain text tag.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NoteTagPlainDto {
    private final String text;

    @JsonCreator
    public NoteTagPlainDto(
            @JsonProperty("text") String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteTagPlainDto)) return false;
        NoteTagPlainDto other = (NoteTagPlainDto) o;
        // Objects.equals makes two tags with null text compare equal.
        return Objects.equals(text, other.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text);
    }
}
