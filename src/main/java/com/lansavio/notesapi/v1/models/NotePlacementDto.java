/*
 * Wraps the id of the notebook a note sits in. It is read from JSON with unknown properties
 * skipped, and instances compare by value.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Notebook a note is placed in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NotePlacementDto {
    /**
     * Stored as given; a null id yields a placement that is equal to any other placement with a
     * null id.
     */
    private final String notebookId;

    @JsonCreator
    public NotePlacementDto(
            @JsonProperty("notebookId") String notebookId) {
        this.notebookId = notebookId;
    }

    public String getNotebookId() {
        return notebookId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotePlacementDto)) return false;
        NotePlacementDto other = (NotePlacementDto) o;
        return Objects.equals(notebookId, other.notebookId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(notebookId);
    }
}
