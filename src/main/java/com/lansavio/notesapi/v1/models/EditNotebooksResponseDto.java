/*
 * Answer to a notebook edit, one NotebookResultDto per result. Unknown properties are ignored when
 * decoding. Unlike edited notes, HttpClientNotes sends no broadcast for it.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Edited notebooks.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class EditNotebooksResponseDto {
    private final List<NotebookResultDto> results;

    @JsonCreator
    public EditNotebooksResponseDto(
            @JsonProperty("results") List<NotebookResultDto> results) {
        // A missing results property arrives here as null.
        this.results = results;
    }

    public List<NotebookResultDto> getResults() {
        return results;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EditNotebooksResponseDto)) return false;
        EditNotebooksResponseDto other = (EditNotebooksResponseDto) o;
        return Objects.equals(results, other.results);
    }

    @Override
    public int hashCode() {
        // Equal lists give equal hashes, and a null list hashes to 31.
        return Objects.hash(results);
    }
}
