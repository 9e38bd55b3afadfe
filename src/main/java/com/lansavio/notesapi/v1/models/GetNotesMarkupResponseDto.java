/*
 * Holds a markup lookup result as an immutable pair of lists, notes and markups, filled by Jackson
 * through the annotated constructor while unknown response properties are skipped. Either list is
 * null when its property is absent. equals and hashCode use both lists, compared in order.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Markups in the requested ranges and the notes they belong to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class GetNotesMarkupResponseDto {
    private final List<NoteDto> notes;
    private final List<NotesMarkupDto> markups;

    /**
     * The constructor does not check how the two lists relate to each other. It accepts any sizes,
     * including empty or null lists.
     */
    @JsonCreator
    public GetNotesMarkupResponseDto(
            @JsonProperty("notes") List<NoteDto> notes,
            @JsonProperty("markups") List<NotesMarkupDto> markups) {
        this.notes = notes;
        this.markups = markups;
    }

    public List<NoteDto> getNotes() {
        return notes;
    }

    public List<NotesMarkupDto> getMarkups() {
        return markups;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GetNotesMarkupResponseDto)) return false;
        GetNotesMarkupResponseDto other = (GetNotesMarkupResponseDto) o;
        return Objects.equals(notes, other.notes) &&
                Objects.equals(markups, other.markups);
    }

    @Override
    public int hashCode() {
        return Objects.hash(notes, markups);
    }
}
