/*
 * Holds one page of find-notes results as an immutable value that Jackson fills through the
 * annotated constructor. The class-level ignoreUnknown setting makes Jackson skip response
 * properties that have no constructor parameter, instead of failing. There is no Builder, so
 * instances come from deserialization or a direct constructor call, and each field is null when
 * its property is absent.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * A page of found notes with the requested facets and total.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class FindNotesResponseDto {
    private final List<NoteDto> notes;
    private final List<NoteFacetResponseDto> facets;
    /**
     * Boxed, so an absent moreNotes is null. Callers must tell null apart from false before
     * unboxing, because unboxing null throws NullPointerException.
     */
    private final Boolean moreNotes;
    private final String nextNoteKey;
    private final Integer noteTotal;

    /**
     * Lists from Jackson are held as given, and the getters return them unchanged.
     */
    @JsonCreator
    public FindNotesResponseDto(
            @JsonProperty("notes") List<NoteDto> notes,
            @JsonProperty("facets") List<NoteFacetResponseDto> facets,
            @JsonProperty("moreNotes") Boolean moreNotes,
            @JsonProperty("nextNoteKey") String nextNoteKey,
            @JsonProperty("noteTotal") Integer noteTotal) {
        this.notes = notes;
        this.facets = facets;
        this.moreNotes = moreNotes;
        this.nextNoteKey = nextNoteKey;
        this.noteTotal = noteTotal;
    }

    public List<NoteDto> getNotes() {
        return notes;
    }

    public List<NoteFacetResponseDto> getFacets() {
        return facets;
    }

    public Boolean getMoreNotes() {
        return moreNotes;
    }

    public String getNextNoteKey() {
        return nextNoteKey;
    }

    public Integer getNoteTotal() {
        return noteTotal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FindNotesResponseDto)) return false;
        FindNotesResponseDto other = (FindNotesResponseDto) o;
        return Objects.equals(notes, other.notes) &&
                Objects.equals(facets, other.facets) &&
                Objects.equals(moreNotes, other.moreNotes) &&
                Objects.equals(nextNoteKey, other.nextNoteKey) &&
                Objects.equals(noteTotal, other.noteTotal);
    }

    @Override
    public int hashCode() {
        return Objects.hash(notes, facets, moreNotes, nextNoteKey, noteTotal);
    }
}
