/*
 * Describes moving notes to a notebook by its id, with a toEnd flag. Instances are built through
 * the nested Builder or read from JSON, and compare by value. Without ignoreUnknown, the handling
 * of unknown properties is left to the ObjectMapper.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Moves notes into a notebook.
 */
public final class NoteMoveOperationDto {
    private final String notebookId;
    /**
     * Boxed, so an unset flag stays null, which equals and hashCode treat as different from false.
     */
    private final Boolean toEnd;

    @JsonCreator
    public NoteMoveOperationDto(
            @JsonProperty("notebookId") String notebookId,
            @JsonProperty("toEnd") Boolean toEnd) {
        this.notebookId = notebookId;
        this.toEnd = toEnd;
    }

    public String getNotebookId() {
        return notebookId;
    }

    public Boolean getToEnd() {
        return toEnd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteMoveOperationDto)) return false;
        NoteMoveOperationDto other = (NoteMoveOperationDto) o;
        return Objects.equals(notebookId, other.notebookId) &&
                Objects.equals(toEnd, other.toEnd);
    }

    @Override
    public int hashCode() {
        return Objects.hash(notebookId, toEnd);
    }

    public static final class Builder {
        private String notebookId;
        private Boolean toEnd;

        public void setNotebookId(String notebookId) {
            this.notebookId = notebookId;
        }

        public void setToEnd(Boolean toEnd) {
            this.toEnd = toEnd;
        }

        /**
         * Each call copies the current notebookId and toEnd into a new operation; either one may
         * still be null.
         */
        public NoteMoveOperationDto build() {
            return new NoteMoveOperationDto(notebookId, toEnd);
        }
    }
}
