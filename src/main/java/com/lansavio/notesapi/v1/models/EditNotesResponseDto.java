/*
 * Answer to a note edit, one NoteResultDto per result. HttpClientNotes broadcasts the id of each
 * entry that has a value with an id. Unknown properties are ignored when decoding.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Edited notes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class EditNotesResponseDto {
    private final List<NoteResultDto> results;

    @JsonCreator
    public EditNotesResponseDto(
            @JsonProperty("results") List<NoteResultDto> results) {
        this.results = results;
    }

    public List<NoteResultDto> getResults() {
        return results;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EditNotesResponseDto)) return false;
        EditNotesResponseDto other = (EditNotesResponseDto) o;
        return Objects.equals(results, other.results);
    }

    @Override
    public int hashCode() {
        // A null results list hashes to 31, and equal lists hash the same.
        return Objects.hash(results);
    }
}
