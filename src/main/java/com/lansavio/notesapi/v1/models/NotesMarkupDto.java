/*
 * Immutable value for the markup of one note within an indexed range, built by Jackson through the
 * constructor, which skips unknown properties. Offset and length are boxed, so absent values stay
 * null. Overflow is null both when it is missing and when its string is not one
 * NotesMarkupOverflow knows.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * The indexed range a note marks up.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NotesMarkupDto {
    private final String noteId;
    private final Integer offset;
    private final Integer length;
    /**
     * Read through NotesMarkupOverflow.fromValue, so the string both maps to BOTH.
     */
    private final NotesMarkupOverflow overflow;

    @JsonCreator
    public NotesMarkupDto(
            @JsonProperty("noteId") String noteId,
            @JsonProperty("offset") Integer offset,
            @JsonProperty("length") Integer length,
            @JsonProperty("overflow") NotesMarkupOverflow overflow) {
        this.noteId = noteId;
        this.offset = offset;
        this.length = length;
        this.overflow = overflow;
    }

    public String getNoteId() {
        return noteId;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getLength() {
        return length;
    }

    public NotesMarkupOverflow getOverflow() {
        return overflow;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotesMarkupDto)) return false;
        NotesMarkupDto other = (NotesMarkupDto) o;
        // Compares note id, offset, length and overflow. Overflow is an enum, so it compares by
        // identity.
        return Objects.equals(noteId, other.noteId) &&
                Objects.equals(offset, other.offset) &&
                Objects.equals(length, other.length) &&
                Objects.equals(overflow, other.overflow);
    }

    @Override
    public int hashCode() {
        return Objects.hash(noteId, offset, length, overflow);
    }
}
