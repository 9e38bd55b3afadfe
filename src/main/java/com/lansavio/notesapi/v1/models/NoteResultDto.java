/*
 * Wraps a single NoteDto under the JSON property named value, skips unknown properties, and
 * compares results by the wrapped note.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * One note of a create, get or edit result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NoteResultDto {
    /**
     * Null if the response has no value property; two such results are equal because both notes
     * are null.
     */
    private final NoteDto value;

    @JsonCreator
    public NoteResultDto(
            @JsonProperty("value") NoteDto value) {
        this.value = value;
    }

    public NoteDto getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteResultDto)) return false;
        NoteResultDto other = (NoteResultDto) o;
        return Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }
}
